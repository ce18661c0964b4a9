package com.amazonaws.regions;

/**
 * Stand-in for the AWS Android SDK (not served): the regions the app names.
 */
public enum Regions {
    /**
     * The SDK enum names every AWS region; here only this one.
     */
    US_WEST_2
}
