// Stand-in for the Firebase Storage upload (see FirebaseStorage): later, on the main thread, it
// copies the bytes or the Uri's content into the local storage folder, then reports progress and
// success (a file: download Uri), or failure when the source can't be read.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(final File target, final byte[] bytes, final Uri uri, final ContentResolver resolver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TaskSnapshot snapshot;
                try {
                    long size = copy(bytes != null ? new ByteArrayInputStream(bytes) : open(resolver, uri), target);
                    snapshot = new TaskSnapshot(Uri.fromFile(target), size);
                } catch (Exception e) {
                    target.delete();
                    source.setException(new IOException("Could not upload " + (uri != null ? uri : "bytes"), e));
                    return;
                }
                // Progress is reported once, after the whole copy, so the only snapshot a progress
                // listener sees already has all bytes transferred. The library can report several
                // progress snapshots while an upload is under way.
                progress(snapshot);
                source.setResult(snapshot);
            }
        });
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new FileNotFoundException(String.valueOf(uri));
        return in;
    }

    private static long copy(InputStream in, File target) throws IOException {
        try {
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            } finally {
                out.close();
            }
            return total;
        } finally {
            in.close();
        }
    }

    public static class TaskSnapshot {

        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
