// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): asks for the log groups whose names start with a prefix.
package com.amazonaws.services.logs.model;

public class DescribeLogGroupsRequest {
    private String logGroupNamePrefix;

    public String getLogGroupNamePrefix() {
        return logGroupNamePrefix;
    }

    public void setLogGroupNamePrefix(String logGroupNamePrefix) {
        this.logGroupNamePrefix = logGroupNamePrefix;
    }
}
