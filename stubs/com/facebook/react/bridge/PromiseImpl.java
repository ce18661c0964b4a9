// Stand-in for React Native: the promise the bridge builds from the JS resolve/reject callbacks.
// It settles once; the reject callback gets a map with "code" and "message", as in the real bridge.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback mResolve;
    private Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (mResolve != null) {
            mResolve.invoke(value);
            mResolve = null;
            mReject = null;
        }
    }

    @Override
    public void reject(String code, String message) {
        if (mReject != null) {
            WritableMap error = Arguments.createMap();
            error.putString("code", code);
            error.putString("message", message);
            mReject.invoke(error);
            mResolve = null;
            mReject = null;
        }
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage());
    }
}
