// Stand-in for Firebase Storage (a server): a working replacement that keeps the uploaded files
// in a local folder of this install (files dir / storage_standin), used only because the real SDK
// and server can't be had.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final FirebaseApp app;
    final File folder;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.folder = new File(FirebaseApp.getApplicationContext().getFilesDir(), "storage_standin");
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
