package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicSessionCredentials;

import club.daltelio.baselibrary.net.NetUtils;

/**
 * Stand-in for the AWS S3 client (aws-android-sdk-s3 is not served). Objects go to the app's own
 * host under files/&lt;bucket&gt;/&lt;key&gt; (the app's server keeps and serves them there), never to AWS.
 */
public class AmazonS3Client {
    private final BasicSessionCredentials credentials;
    private String endpoint = NetUtils.appUrl + "files/";

    public AmazonS3Client(BasicSessionCredentials credentials) {
        this.credentials = credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint.endsWith("/") ? endpoint : endpoint + "/";
    }

    public String getObjectUrl(String bucket, String key) {
        return endpoint + bucket + "/" + key;
    }

    public BasicSessionCredentials getCredentials() {
        return credentials;
    }
}
