// Stand-in for the AWS SDK's ProgressEvent (the AWS Android SDK is not served): how many more bytes of a
// request went out.
package com.amazonaws.event;

public class ProgressEvent {
    private final long bytesTransferred;

    public ProgressEvent(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
