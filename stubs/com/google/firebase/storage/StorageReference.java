// Stand-in for Firebase Storage's StorageReference: a path inside the bucket's local folder.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the object into the destination on a background thread. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(file, destination);
    }
}
