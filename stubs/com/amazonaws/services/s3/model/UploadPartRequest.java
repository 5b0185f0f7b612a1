// Stand-in for the AWS SDK's S3 UploadPartRequest (the AWS Android SDK is not served): one numbered part of
// a multipart upload, read from a stream, with its Base64 Content-MD5 and a progress listener.
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.io.InputStream;

public class UploadPartRequest {
    private String bucketName;
    private String key;
    private String uploadId;
    private int partNumber;
    private long fileOffset;
    private long partSize;
    private InputStream inputStream;
    private String md5Digest;
    private ProgressListener generalProgressListener;

    public UploadPartRequest withBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public UploadPartRequest withKey(String key) {
        this.key = key;
        return this;
    }

    public UploadPartRequest withUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public UploadPartRequest withPartNumber(int partNumber) {
        this.partNumber = partNumber;
        return this;
    }

    /**
     * The offset is stored but has no getter, so the S3 client here reads parts only from the
     * input stream; in the SDK it marks where the part begins in a file given with the request.
     */
    public UploadPartRequest withFileOffset(long fileOffset) {
        this.fileOffset = fileOffset;
        return this;
    }

    public UploadPartRequest withPartSize(long partSize) {
        this.partSize = partSize;
        return this;
    }

    public UploadPartRequest withInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public UploadPartRequest withMD5Digest(String md5Digest) {
        this.md5Digest = md5Digest;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public long getPartSize() {
        return partSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getMd5Digest() {
        return md5Digest;
    }

    public ProgressListener getGeneralProgressListener() {
        return generalProgressListener;
    }

    public void setGeneralProgressListener(ProgressListener generalProgressListener) {
        this.generalProgressListener = generalProgressListener;
    }
}
