// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): the stream's next sequence token, and which events were refused.
package com.amazonaws.services.logs.model;

public class PutLogEventsResult {
    private String nextSequenceToken;
    private RejectedLogEventsInfo rejectedLogEventsInfo;

    public String getNextSequenceToken() {
        return nextSequenceToken;
    }

    public void setNextSequenceToken(String nextSequenceToken) {
        this.nextSequenceToken = nextSequenceToken;
    }

    public RejectedLogEventsInfo getRejectedLogEventsInfo() {
        return rejectedLogEventsInfo;
    }

    public void setRejectedLogEventsInfo(RejectedLogEventsInfo rejectedLogEventsInfo) {
        this.rejectedLogEventsInfo = rejectedLogEventsInfo;
    }
}
