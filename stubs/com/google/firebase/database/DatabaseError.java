// Stand-in for Firebase Realtime Database's DatabaseError as used by this app (in-memory, for
// running and testing without the service).
package com.google.firebase.database;

public class DatabaseError
{
    private final String message;

    DatabaseError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
