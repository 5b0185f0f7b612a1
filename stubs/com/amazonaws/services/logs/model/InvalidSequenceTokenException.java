// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): a put whose sequence token is not the stream's; carries the expected one.
package com.amazonaws.services.logs.model;

import com.amazonaws.AmazonServiceException;

public class InvalidSequenceTokenException extends AmazonServiceException {
    private String expectedSequenceToken;

    public InvalidSequenceTokenException(String message) {
        super(message);
        setErrorCode("InvalidSequenceTokenException");
    }

    public String getExpectedSequenceToken() {
        return expectedSequenceToken;
    }

    public void setExpectedSequenceToken(String expectedSequenceToken) {
        this.expectedSequenceToken = expectedSequenceToken;
    }
}
