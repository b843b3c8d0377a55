// Stand-in for Firebase Auth's FirebaseUser as used by this app (in-memory, for running and testing
// without the service).
package com.google.firebase.auth;

public class FirebaseUser
{
    private final String uid;

    FirebaseUser(String uid)
    {
        this.uid = uid;
    }

    public String getUid()
    {
        return uid;
    }
}
