// Stand-in for the AWS CloudWatch Logs SDK model (the AWS Android SDK is not served): one log stream and the sequence token its next put must carry (null before the first put).
package com.amazonaws.services.logs.model;

public class LogStream {
    private String logStreamName;
    private String uploadSequenceToken;

    public String getLogStreamName() {
        return logStreamName;
    }

    public void setLogStreamName(String logStreamName) {
        this.logStreamName = logStreamName;
    }

    public String getUploadSequenceToken() {
        return uploadSequenceToken;
    }

    public void setUploadSequenceToken(String uploadSequenceToken) {
        this.uploadSequenceToken = uploadSequenceToken;
    }
}
