package com.amazonaws;

/**
 * Stand-in for the AWS Android SDK (not served): an error answer from an AWS service.
 */
public class AmazonServiceException extends AmazonClientException {
    public AmazonServiceException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * Equals getMessage here; in the AWS SDK, getMessage also adds the service, status code, error
     * code and request id.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
