// Stand-in for a signed-in Firebase Auth user (see FirebaseAuth).
package com.google.firebase.auth;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final String uid;
    private String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    // The new name is taken when the task completes (later, on the main thread).
    public Task<Void> updateProfile(@NonNull final UserProfileChangeRequest request) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // This always succeeds, unlike the real call.
        FirebaseAuth.post(new Runnable() {
            @Override
            public void run() {
                if (request.displayName != null) displayName = request.displayName;
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
