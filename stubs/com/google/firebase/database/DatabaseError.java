// Stand-in for the Firebase Realtime Database error type (see FirebaseDatabase). The app only
// names it in ValueEventListener.onCancelled, which the stand-in never calls.
package com.google.firebase.database;

public class DatabaseError {

    DatabaseError() {
    }
}
