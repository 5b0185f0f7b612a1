// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): a batch of events for one log stream, with the stream's sequence token when it has one.
package com.amazonaws.services.logs.model;

import java.util.List;

public class PutLogEventsRequest {
    private String logGroupName;
    private String logStreamName;
    private List<InputLogEvent> logEvents;
    private String sequenceToken;

    public PutLogEventsRequest(String logGroupName, String logStreamName, List<InputLogEvent> logEvents) {
        this.logGroupName = logGroupName;
        this.logStreamName = logStreamName;
        this.logEvents = logEvents;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public String getLogStreamName() {
        return logStreamName;
    }

    public List<InputLogEvent> getLogEvents() {
        return logEvents;
    }

    public String getSequenceToken() {
        return sequenceToken;
    }

    public void setSequenceToken(String sequenceToken) {
        this.sequenceToken = sequenceToken;
    }
}
