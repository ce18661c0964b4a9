/*
 * Base of every router target. handle asks shouldHandle first, then either runs handleInternal or
 * reports 404 itself, so subclasses never see requests they turned down.
 */
package com.normenia.android.mxcore.urd.core;

/**
 * One target of the URD router. A handler that does not want a request reports 404.
 */
public abstract class UriHandler {

    public abstract boolean shouldHandle(UriRequest request);

    public abstract void handleInternal(UriRequest request, UriCallback callback);

    public void handle(UriRequest request, UriCallback callback) {
        if (shouldHandle(request)) {
            handleInternal(request, callback);
        } else {
            callback.onComplete(404);
        }
    }
}
