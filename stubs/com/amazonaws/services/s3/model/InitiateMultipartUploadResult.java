// Stand-in for the AWS SDK's S3 InitiateMultipartUploadResult (the AWS Android SDK is not served): the id
// of the multipart upload begun.
package com.amazonaws.services.s3.model;

public class InitiateMultipartUploadResult {
    private final String uploadId;

    public InitiateMultipartUploadResult(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
