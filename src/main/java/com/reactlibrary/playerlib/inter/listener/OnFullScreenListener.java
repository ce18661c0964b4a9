/*
 * Declares two callbacks: one when full screen is entered, and one that reports a new screen mode
 * as a bare int.
 */
package com.reactlibrary.playerlib.inter.listener;

public interface OnFullScreenListener {

    void onEnterFullScreen();

    void onScreenModeChanged(int i);
}
