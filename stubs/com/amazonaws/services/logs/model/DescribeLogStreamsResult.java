// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): the log streams found.
package com.amazonaws.services.logs.model;

import java.util.ArrayList;
import java.util.List;

public class DescribeLogStreamsResult {
    private List<LogStream> logStreams = new ArrayList<>();

    public List<LogStream> getLogStreams() {
        return logStreams;
    }

    public void setLogStreams(List<LogStream> logStreams) {
        this.logStreams = logStreams;
    }
}
