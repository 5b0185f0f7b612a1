// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): asks for the streams of a log group whose names start with a prefix.
package com.amazonaws.services.logs.model;

public class DescribeLogStreamsRequest {
    private String logGroupName;
    private String logStreamNamePrefix;

    public String getLogGroupName() {
        return logGroupName;
    }

    public void setLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
    }

    public String getLogStreamNamePrefix() {
        return logStreamNamePrefix;
    }

    public void setLogStreamNamePrefix(String logStreamNamePrefix) {
        this.logStreamNamePrefix = logStreamNamePrefix;
    }
}
