// Stand-in for Firebase Storage (not served): a bucket is a local folder, <root>/<bucket>, where the root is
// the system property firebase.storage.root (default stubs/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File bucket;
    private long maxDownloadRetryTimeMillis;
    private long maxOperationRetryTimeMillis;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        String root = System.getProperty("firebase.storage.root", "stubs/firebase-storage");
        return new FirebaseStorage(new File(root, url.replaceFirst("^gs://", "")));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }

    public long getMaxDownloadRetryTimeMillis() {
        return maxDownloadRetryTimeMillis;
    }

    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public long getMaxOperationRetryTimeMillis() {
        return maxOperationRetryTimeMillis;
    }

    public void setMaxOperationRetryTimeMillis(long millis) {
        maxOperationRetryTimeMillis = millis;
    }
}
