/*
 * Sends player messages to Android's Log under the fixed tag VideoPlayer. log does the same as d
 * and writes at debug level.
 */
package com.reactlibrary.playerlib.utils;

import android.util.Log;

/**
 * Player log lines under one tag.
 */
public final class VideoLogUtil {
    private static final String TAG = "VideoPlayer";

    /**
     * Private, so the class is used only through its static methods.
     */
    private VideoLogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
