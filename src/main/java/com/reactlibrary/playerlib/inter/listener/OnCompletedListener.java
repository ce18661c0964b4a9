/*
 * Declares a single callback with no arguments that passes no data to the handler.
 */
package com.reactlibrary.playerlib.inter.listener;

public interface OnCompletedListener {
    void onCompleted();
}
