package com.adjust.sdk.oaid;

/**
 * Stand-in for adjust-android-oaid (not served). The OAID comes from the MSA/HMS services of
 * Chinese devices, which this machine has not, so there is nothing to read.
 */
public class AdjustOaid {
    /**
     * Empty in this stub; in Adjust this call makes the SDK read the OAID.
     */
    public static void readOaid() {
    }
}
