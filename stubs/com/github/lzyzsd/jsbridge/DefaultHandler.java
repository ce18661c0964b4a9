package com.github.lzyzsd.jsbridge;

/** Stand-in for lzyzsd JsBridge (not served): answers messages sent without a handler name. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
