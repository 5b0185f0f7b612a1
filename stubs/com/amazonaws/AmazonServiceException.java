// Stand-in for the AWS SDK's AmazonServiceException (the AWS Android SDK is not served): an error answer
// of an AWS service, carrying the service's error code (e.g. "ExpiredToken").
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private String errorCode;

    public AmazonServiceException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
