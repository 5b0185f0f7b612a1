// Stand-in for the AWS SDK's S3 PartETag (the AWS Android SDK is not served): one uploaded part's number
// and entity tag.
package com.amazonaws.services.s3.model;

public class PartETag {
    private final int partNumber;
    private final String eTag;

    public PartETag(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getETag() {
        return eTag;
    }
}
