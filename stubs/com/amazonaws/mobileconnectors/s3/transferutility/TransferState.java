// Stand-in for the AWS Mobile SDK's S3 TransferUtility (the AWS Android SDK is not served, and S3 can't be reached
// here): an upload runs on a worker thread through the AmazonS3Client stand-in, so the object lands in the same local
// store (<aws.stub.dir>/<bucket>/<key>); its state changes, progress and errors reach the observer's listener on the
// main thread, as the SDK delivers them.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING, COMPLETED, CANCELED, FAILED, WAITING_FOR_NETWORK, PART_COMPLETED,
    PENDING_CANCEL, PENDING_PAUSE, PENDING_NETWORK_DISCONNECT, UNKNOWN
}
