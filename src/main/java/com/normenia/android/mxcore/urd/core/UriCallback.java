/*
 * Receives the single result code that a routed request ends with.
 */
package com.normenia.android.mxcore.urd.core;

/**
 * Told how a request ended: 200 handled, 404 no handler took it, 500 the handler failed.
 */
public interface UriCallback {

    void onComplete(int resultCode);
}
