package com.amazonaws.services.sns.model;

/**
 * Stand-in for the AWS Android SDK (not served): the SNS CreatePlatformEndpoint result.
 */
public class CreatePlatformEndpointResult {
    private final String endpointArn;

    public CreatePlatformEndpointResult(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public String getEndpointArn() {
        return endpointArn;
    }
}
