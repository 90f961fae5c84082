// Stand-in for Firebase Storage, which can't be had here. A bucket is a folder on this machine,
// under the app's files dir (firebase-storage/<bucket>), so uploaded files are kept locally.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** The storage of a bucket given as "gs://name/". */
    public static FirebaseStorage getInstance(String url) {
        String name = url.replaceFirst("^gs://", "");
        while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        return new FirebaseStorage(name);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File folder() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage/" + bucket);
    }
}
