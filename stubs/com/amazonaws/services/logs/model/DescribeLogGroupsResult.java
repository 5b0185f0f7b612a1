// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): the log groups found.
package com.amazonaws.services.logs.model;

import java.util.ArrayList;
import java.util.List;

public class DescribeLogGroupsResult {
    private List<LogGroup> logGroups = new ArrayList<>();

    public List<LogGroup> getLogGroups() {
        return logGroups;
    }

    public void setLogGroups(List<LogGroup> logGroups) {
        this.logGroups = logGroups;
    }
}
