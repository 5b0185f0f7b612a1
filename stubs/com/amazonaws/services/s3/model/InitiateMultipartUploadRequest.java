// Stand-in for the AWS SDK's S3 InitiateMultipartUploadRequest (the AWS Android SDK is not served): the
// bucket and key a multipart upload will store its object under.
package com.amazonaws.services.s3.model;

public class InitiateMultipartUploadRequest {
    private final String bucketName;
    private final String key;

    public InitiateMultipartUploadRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
