// Stand-in for the Firebase Realtime Database Transaction (see FirebaseDatabase): the handler a
// transaction runs, and its result. The in-memory tree is changed on the main thread only, so the
// handler runs once, on the current value, and its result is written before anything else can.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }

    public static Result abort() {
        return new Result(null);
    }
}
