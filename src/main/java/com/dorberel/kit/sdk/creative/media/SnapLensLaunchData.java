/*
 * Wraps a single string exposed through do__2; the field has no setter in this class and starts
 * out null.
 */
package com.dorberel.kit.sdk.creative.media;

import java.util.HashMap;

public class SnapLensLaunchData {
    public static class Builder {
        public Builder() {
            new HashMap<>();
        }
    }

    private String do__2;

    public String do__2() {
        return do__2;
    }
}
