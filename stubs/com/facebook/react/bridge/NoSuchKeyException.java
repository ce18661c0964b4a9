// Stand-in for React Native: thrown when a bridge map has no (non-null) value for a key.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
