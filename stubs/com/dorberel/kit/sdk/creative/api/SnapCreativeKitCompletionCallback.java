// Stand-in for the Snap Creative Kit (renamed com.dorberel.kit.sdk; the in-tree copy has only fragments):
// the outcome of one send.
package com.dorberel.kit.sdk.creative.api;

public interface SnapCreativeKitCompletionCallback {
    void onSendSuccess();

    void onSendFailed(SnapCreativeKitSendError error);
}
