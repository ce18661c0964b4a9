package com.yy.android.library.kit.util;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class FastClickJudge {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    /**
     * True when the previous click was less than 500 ms ago; every call counts as a click.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
