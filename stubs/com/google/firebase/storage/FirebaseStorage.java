// Stand-in for Firebase Storage (FirebaseStorage) as used by this app: files are kept on local
// disk in a temp folder, for running and testing without the service.
package com.google.firebase.storage;

public class FirebaseStorage
{
    private static FirebaseStorage instance;

    private FirebaseStorage()
    {
    }

    public static synchronized FirebaseStorage getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference()
    {
        return new StorageReference("");
    }
}
