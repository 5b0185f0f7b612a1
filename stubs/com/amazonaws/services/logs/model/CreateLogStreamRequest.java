// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): creates a stream in a log group.
package com.amazonaws.services.logs.model;

public class CreateLogStreamRequest {
    private String logGroupName;
    private String logStreamName;

    public String getLogGroupName() {
        return logGroupName;
    }

    public void setLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
    }

    public String getLogStreamName() {
        return logStreamName;
    }

    public void setLogStreamName(String logStreamName) {
        this.logStreamName = logStreamName;
    }
}
