// Stand-in for the AWS Mobile SDK's S3 TransferUtility (the AWS Android SDK is not served, and S3 can't be reached
// here): an upload runs on a worker thread through the AmazonS3Client stand-in, so the object lands in the same local
// store (<aws.stub.dir>/<bucket>/<key>); its state changes, progress and errors reach the observer's listener on the
// main thread, as the SDK delivers them.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final AmazonS3Client s3;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    @Deprecated
    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
    }

    public TransferObserver upload(String bucket, String key, final File file) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), bucket, key, file, mainThread);
        observer.update(TransferState.WAITING);
        final PutObjectRequest request = new PutObjectRequest(bucket, key, file);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                observer.update(TransferState.IN_PROGRESS);
                try {
                    if (!file.isFile()) {
                        throw new IllegalArgumentException("Invalid file: " + file);
                    }
                    s3.putObject(request);
                    observer.progress(file.length(), file.length());
                    observer.update(TransferState.COMPLETED);
                } catch (Exception e) {
                    observer.error(e);
                    observer.update(TransferState.FAILED);
                }
            }
        });
        return observer;
    }
}
