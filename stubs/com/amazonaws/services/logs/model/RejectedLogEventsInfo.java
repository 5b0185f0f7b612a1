// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): the events of a batch the service refused as too old or too new.
package com.amazonaws.services.logs.model;

public class RejectedLogEventsInfo {
    private Integer tooOldLogEventEndIndex;
    private Integer tooNewLogEventStartIndex;

    public Integer getTooOldLogEventEndIndex() {
        return tooOldLogEventEndIndex;
    }

    public void setTooOldLogEventEndIndex(Integer tooOldLogEventEndIndex) {
        this.tooOldLogEventEndIndex = tooOldLogEventEndIndex;
    }

    public Integer getTooNewLogEventStartIndex() {
        return tooNewLogEventStartIndex;
    }

    public void setTooNewLogEventStartIndex(Integer tooNewLogEventStartIndex) {
        this.tooNewLogEventStartIndex = tooNewLogEventStartIndex;
    }
}
