package com.yy.android.library.kit.util.callback;

public interface VoidCallback {
    void onCallback();
}
