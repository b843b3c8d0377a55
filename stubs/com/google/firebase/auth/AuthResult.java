// Stand-in for Firebase Auth's AuthResult as used by this app (in-memory, for running and testing
// without the service).
package com.google.firebase.auth;

public interface AuthResult
{
    FirebaseUser getUser();
}
