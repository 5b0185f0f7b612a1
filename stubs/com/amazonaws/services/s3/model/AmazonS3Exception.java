// Stand-in for the AWS SDK's AmazonS3Exception (the AWS Android SDK is not served): an error answer from
// S3, e.g. "BadDigest" or "NoSuchUpload".
package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonServiceException;

public class AmazonS3Exception extends AmazonServiceException {
    public AmazonS3Exception(String message) {
        super(message);
        setServiceName("Amazon S3");
    }
}
