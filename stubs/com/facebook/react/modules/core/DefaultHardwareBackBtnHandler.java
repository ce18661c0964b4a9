// Stand-in for React Native: runs the default back behaviour when JS leaves a back press unhandled.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
