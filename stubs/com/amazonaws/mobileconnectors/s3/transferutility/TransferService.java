// Stand-in for the AWS Mobile SDK's S3 TransferUtility (the AWS Android SDK is not served, and S3 can't be reached
// here): an upload runs on a worker thread through the AmazonS3Client stand-in, so the object lands in the same local
// store (<aws.stub.dir>/<bucket>/<key>); its state changes, progress and errors reach the observer's listener on the
// main thread, as the SDK delivers them.
// TransferService is the SDK's background service that keeps transfers going; here transfers run on
// TransferUtility's own threads, so the service only stays started.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
