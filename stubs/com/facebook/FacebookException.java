package com.facebook;

/** Stand-in for the Facebook SDK (it would reach Facebook's servers): an error from a Facebook call. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
