// Stand-in for the AWS SDK's S3 UploadPartResult (the AWS Android SDK is not served): the number and entity
// tag of the part stored.
package com.amazonaws.services.s3.model;

public class UploadPartResult {
    private final PartETag partETag;

    public UploadPartResult(PartETag partETag) {
        this.partETag = partETag;
    }

    public PartETag getPartETag() {
        return partETag;
    }
}
