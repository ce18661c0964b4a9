// Stand-in for React Native: the promise a @ReactMethod settles for its JS caller.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
