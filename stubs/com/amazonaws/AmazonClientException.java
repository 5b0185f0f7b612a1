// Stand-in for the AWS SDK's AmazonClientException (the AWS Android SDK is not served): a failure on the
// client side, or the base of a service's error answer.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
