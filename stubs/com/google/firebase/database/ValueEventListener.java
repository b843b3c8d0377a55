// Stand-in for Firebase Realtime Database's ValueEventListener as used by this app (in-memory, for
// running and testing without the service).
package com.google.firebase.database;

public interface ValueEventListener
{
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
