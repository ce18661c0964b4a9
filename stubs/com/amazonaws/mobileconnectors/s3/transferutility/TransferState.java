package com.amazonaws.mobileconnectors.s3.transferutility;

/** Stand-in for the S3 transfer states (aws-android-sdk-s3 is not served). */
public enum TransferState {
    /**
     * The SDK enum has more states, PAUSED and CANCELED among them.
     */
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
