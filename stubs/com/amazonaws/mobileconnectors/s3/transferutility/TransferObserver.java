// Stand-in for the AWS Mobile SDK's S3 TransferUtility (the AWS Android SDK is not served, and S3 can't be reached
// here): an upload runs on a worker thread through the AmazonS3Client stand-in, so the object lands in the same local
// store (<aws.stub.dir>/<bucket>/<key>); its state changes, progress and errors reach the observer's listener on the
// main thread, as the SDK delivers them.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;

import java.io.File;

public class TransferObserver {
    private final int id;
    private final String bucket;
    private final String key;
    private final File file;
    private final Handler mainThread;
    private volatile TransferListener listener;
    private volatile TransferState state = TransferState.UNKNOWN;

    TransferObserver(int id, String bucket, String key, File file, Handler mainThread) {
        this.id = id;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        this.mainThread = mainThread;
    }

    public int getId() {
        return id;
    }

    public TransferState getState() {
        return state;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void update(final TransferState newState) {
        state = newState;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                TransferListener l = listener;
                if (l != null) {
                    l.onStateChanged(id, newState);
                }
            }
        });
    }

    void progress(final long bytesCurrent, final long bytesTotal) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                TransferListener l = listener;
                if (l != null) {
                    l.onProgressChanged(id, bytesCurrent, bytesTotal);
                }
            }
        });
    }

    void error(final Exception e) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                TransferListener l = listener;
                if (l != null) {
                    l.onError(id, e);
                }
            }
        });
    }
}
