// Stand-in for the AWS SDK's legacy TransferManager (removed from the AWS Android SDK, which is not served
// anyway): upload() stores the request's file through the given client on a background thread; the Upload
// waits for it and rethrows its failure. shutdownNow() stops the thread pool and shuts the client down.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferManager {
    private final AmazonS3Client s3;
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2);

    public TransferManager(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public Upload upload(PutObjectRequest request) {
        return new Upload(threadPool.submit(() -> {
            s3.putObject(request);
            return new UploadResult(request.getBucketName(), request.getKey());
        }));
    }

    public void shutdownNow() {
        threadPool.shutdownNow();
        s3.shutdown();
    }
}
