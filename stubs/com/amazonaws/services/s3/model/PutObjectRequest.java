// Stand-in for the AWS SDK's S3 PutObjectRequest (the AWS Android SDK is not served): a file to store in a
// bucket under a key, with its metadata and a progress listener.
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.io.File;

public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final File file;
    private ObjectMetadata metadata;
    private ProgressListener generalProgressListener;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public ProgressListener getGeneralProgressListener() {
        return generalProgressListener;
    }

    public void setGeneralProgressListener(ProgressListener generalProgressListener) {
        this.generalProgressListener = generalProgressListener;
    }
}
