// Stand-in for the AWS SDK's AmazonServiceException (the AWS Android SDK is not served): an error answer
// from an AWS service, with its error code (e.g. "ExpiredToken") and HTTP status.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private String errorCode;
    private int statusCode;
    private String serviceName;
    private final String errorMessage;

    public AmazonServiceException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage + " (Service: " + serviceName + "; Status Code: " + statusCode
                + "; Error Code: " + errorCode + ")";
    }
}
