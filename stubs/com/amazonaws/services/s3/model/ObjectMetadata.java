// Stand-in for the AWS SDK's S3 ObjectMetadata (the AWS Android SDK is not served): the headers sent with
// an object: content type, length and the Base64 Content-MD5.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private String contentType;
    private long contentLength = -1;
    private String contentMD5;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }
}
