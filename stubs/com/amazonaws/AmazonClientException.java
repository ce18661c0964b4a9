package com.amazonaws;

/**
 * Stand-in for the AWS Android SDK (not served): a failure on the client side, such as no
 * connection to AWS.
 */
public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }
}
