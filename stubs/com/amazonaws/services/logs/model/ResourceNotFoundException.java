// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): the named log group or stream does not exist.
package com.amazonaws.services.logs.model;

import com.amazonaws.AmazonServiceException;

public class ResourceNotFoundException extends AmazonServiceException {
    public ResourceNotFoundException(String message) {
        super(message);
        setErrorCode("ResourceNotFoundException");
    }
}
