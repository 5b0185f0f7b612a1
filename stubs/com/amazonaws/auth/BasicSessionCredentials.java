// Stand-in for the AWS SDK's BasicSessionCredentials (the AWS Android SDK is not served): temporary
// credentials of access key, secret key and session token.
package com.amazonaws.auth;

public class BasicSessionCredentials {
    private final String awsAccessKey;
    private final String awsSecretKey;
    private final String sessionToken;

    public BasicSessionCredentials(String awsAccessKey, String awsSecretKey, String sessionToken) {
        this.awsAccessKey = awsAccessKey;
        this.awsSecretKey = awsSecretKey;
        this.sessionToken = sessionToken;
    }

    public String getAWSAccessKeyId() {
        return awsAccessKey;
    }

    public String getAWSSecretKey() {
        return awsSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
