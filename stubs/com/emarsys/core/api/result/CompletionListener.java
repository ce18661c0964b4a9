package com.emarsys.core.api.result;

/** Stand-in for the Emarsys SDK (not served): told when a request is done; null means success. */
public interface CompletionListener {
    void onCompleted(Throwable errorCause);
}
