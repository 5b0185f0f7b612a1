// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): one log event to put: message and time in epoch milliseconds.
package com.amazonaws.services.logs.model;

public class InputLogEvent {
    private String message;
    private Long timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
