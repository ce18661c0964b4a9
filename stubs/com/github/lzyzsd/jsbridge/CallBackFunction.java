package com.github.lzyzsd.jsbridge;

/** Stand-in for lzyzsd JsBridge (not served): the answer to one bridge call. */
public interface CallBackFunction {
    void onCallBack(String data);
}
