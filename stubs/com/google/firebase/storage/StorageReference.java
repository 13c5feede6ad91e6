// Stand-in for a Firebase Storage reference (see FirebaseStorage): a path in the local storage
// folder that files or bytes can be uploaded to.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.length() == 0 ? clean : path + "/" + clean);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new File(storage.folder, path), bytes, null, null);
    }

    // Reads content: and file: Uris through the ContentResolver.
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(storage.folder, path), null, uri,
                FirebaseApp.getApplicationContext().getContentResolver());
    }
}
