// Stand-in for the AWS SDK's legacy transfermanager Upload (not served): a running upload to wait for.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class Upload {
    private final Future<UploadResult> result;

    Upload(Future<UploadResult> result) {
        this.result = result;
    }

    /** Blocks until the upload ends; its failure is rethrown as the AmazonClientException it was. */
    public UploadResult waitForUploadResult() throws InterruptedException {
        try {
            return result.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof AmazonClientException) throw (AmazonClientException) cause;
            throw new AmazonClientException("Unable to complete transfer: " + cause.getMessage(), cause);
        }
    }
}
