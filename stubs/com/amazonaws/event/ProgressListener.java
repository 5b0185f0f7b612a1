// Stand-in for the AWS SDK's ProgressListener (the AWS Android SDK is not served): told of the bytes of a
// request as they are sent.
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
