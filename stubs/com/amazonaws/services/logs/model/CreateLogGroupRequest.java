// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): creates a log group.
package com.amazonaws.services.logs.model;

public class CreateLogGroupRequest {
    private String logGroupName;

    public String getLogGroupName() {
        return logGroupName;
    }

    public void setLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
    }
}
