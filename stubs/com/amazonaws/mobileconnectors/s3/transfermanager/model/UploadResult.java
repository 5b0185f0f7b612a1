// Stand-in for the AWS SDK's legacy transfermanager UploadResult (not served): where an upload was stored.
package com.amazonaws.mobileconnectors.s3.transfermanager.model;

public class UploadResult {
    private final String bucketName;
    private final String key;

    public UploadResult(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }
}
