// Stand-in for the Firebase Realtime Database DatabaseReference (see FirebaseDatabase): a path on
// the in-memory tree that can be read, written and removed.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Writes the value at once; listeners are told and the task completes later, on the main
    // thread. A null value removes the entry.
    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    // Runs the handler on the current value and writes what it sets, unless it aborts; the
    // handler hears the outcome later, on the main thread.
    public void runTransaction(final Transaction.Handler handler) {
        // The handler runs once, at once, on the calling thread. The real database may call
        // doTransaction more than once.
        Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
        final boolean committed = result.data != null;
        if (committed) database.write(path, result.data.value);
        final DataSnapshot current = snapshot(database.read(path));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, current);
            }
        });
    }
}
