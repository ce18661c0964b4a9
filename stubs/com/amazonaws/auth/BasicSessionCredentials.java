/*
 * Unlike the AWS SDK class, which implements AWSSessionCredentials, this one implements no
 * interface.
 */
package com.amazonaws.auth;

/**
 * Stand-in for the AWS Android SDK core (not served): the temporary session credentials that
 * the publish flow gets from the app's server and hands to the S3 client.
 */
public class BasicSessionCredentials {
    private final String accessKey;
    private final String secretKey;
    private final String sessionToken;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAWSAccessKeyId() {
        return accessKey;
    }

    public String getAWSSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
