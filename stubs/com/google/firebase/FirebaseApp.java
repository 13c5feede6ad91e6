// Stand-in for FirebaseApp (part of the Firebase SDK, which can't be had): it only holds the
// application context of this install, so the other Firebase stand-ins know which install their
// state belongs to. A new install (a new Application, e.g. every Robolectric test) gets a new
// FirebaseApp, and the stand-ins drop their old state when they see it.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp current;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    // The FirebaseApp of the running application; a new Application starts a fresh install state.
    public static synchronized FirebaseApp getInstance() {
        Application running = currentApplication();
        if (running != null && (current == null || current.context != running)) {
            current = new FirebaseApp(running);
        }
        if (current == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return current;
    }

    public static Context getApplicationContext() {
        return getInstance().context;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
