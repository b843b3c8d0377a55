// Stand-in for Firebase Storage's UploadTask as used by this app (only its TaskSnapshot type is
// named; for running and testing without the service).
package com.google.firebase.storage;

public class UploadTask
{
    private UploadTask()
    {
    }

    public static class TaskSnapshot
    {
        TaskSnapshot()
        {
        }
    }
}
