package com.amazonaws.services.sns;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;

/**
 * Stand-in for the AWS Android SDK (not served). AWS cannot be reached from this machine, so a
 * call fails the way the real client fails without a connection.
 */
public class AmazonSNSClient {
    private String endpoint;

    /**
     * The provider is ignored here; the SDK client signs requests with it.
     */
    public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        throw new AmazonClientException("Unable to execute HTTP request: " + endpoint + " is not reachable");
    }
}
