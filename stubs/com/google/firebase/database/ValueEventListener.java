// Stand-in for the Firebase Realtime Database listener interface (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    // Never called by the stand-in: the in-memory database refuses no read.
    void onCancelled(DatabaseError databaseError);
}
