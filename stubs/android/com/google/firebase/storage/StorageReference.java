// Stand-in for Firebase Storage's StorageReference, which can't be had here: a path in a bucket
// kept on this machine (see FirebaseStorage).
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String child = childPath.replaceFirst("^/+", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** The stored file's bytes; the task fails when it is missing or larger than the limit. */
    public com.google.android.gms.tasks.Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        // Read on the caller's thread; Firebase downloads in the background.
        File source = new File(storage.folder(), path);
        try {
            if (source.length() > maxDownloadSizeBytes) {
                throw new java.io.IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + path);
            }
            return new com.google.android.gms.tasks.Task<>(java.nio.file.Files.readAllBytes(source.toPath()), null);
        } catch (Exception e) {
            return new com.google.android.gms.tasks.Task<>(null, e);
        }
    }

    /** Copies the file into the bucket folder; the task fails when it can't be read or written. */
    public UploadTask putFile(Uri uri) {
        // Copied on the caller's thread; Firebase uploads in the background.
        File target = new File(storage.folder(), path);
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }
}
