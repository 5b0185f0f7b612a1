// Stand-in for the AWS SDK's S3 CompleteMultipartUploadResult (the AWS Android SDK is not served): where
// the assembled object was stored and its entity tag.
package com.amazonaws.services.s3.model;

public class CompleteMultipartUploadResult {
    private final String bucketName;
    private final String key;
    private final String eTag;

    public CompleteMultipartUploadResult(String bucketName, String key, String eTag) {
        this.bucketName = bucketName;
        this.key = key;
        this.eTag = eTag;
    }
}
