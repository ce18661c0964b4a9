// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// why a send failed.
package com.dorberel.kit.sdk.creative.api;

public enum SnapCreativeKitSendError {
    SNAPCHAT_NOT_INSTALLED
}
