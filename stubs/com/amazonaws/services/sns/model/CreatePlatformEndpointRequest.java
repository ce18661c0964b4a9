package com.amazonaws.services.sns.model;

/**
 * Stand-in for the AWS Android SDK (not served): the SNS CreatePlatformEndpoint request.
 */
public class CreatePlatformEndpointRequest {
    /**
     * The SDK request also has an attributes map, which this stub lacks.
     */
    private String customUserData;
    private String token;
    private String platformApplicationArn;

    public String getCustomUserData() {
        return customUserData;
    }

    public void setCustomUserData(String customUserData) {
        this.customUserData = customUserData;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    public void setPlatformApplicationArn(String platformApplicationArn) {
        this.platformApplicationArn = platformApplicationArn;
    }
}
