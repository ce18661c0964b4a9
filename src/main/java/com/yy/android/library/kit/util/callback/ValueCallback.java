package com.yy.android.library.kit.util.callback;

public interface ValueCallback<T> {
    void onResult(T value);
}
