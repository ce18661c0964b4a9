/*
 * Static helpers for the player views: a process-wide full-screen flag, time formatting, a
 * connectivity check, screen width, dp conversion, and finding the Activity behind a context.
 */
package com.reactlibrary.playerlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Helpers of the player views. The full-screen flag is shared by every banner: while a banner is
 * full screen it blocks the page below it.
 */
public final class VideoPlayerUtils {
    /**
     * Static, so one value is shared by all players in the process; isBlocked reads what
     * setFullScreen last wrote.
     */
    private static boolean fullScreen = false;

    private VideoPlayerUtils() {
    }

    public static void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
    }

    /**
     * True while a banner is full screen.
     */
    public static boolean isBlocked() {
        return fullScreen;
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour; for example 75000 gives "01:15".
     */
    public static String formatTime(long milliseconds) {
        // Zero and negative values both give 00:00.
        if (milliseconds <= 0) {
            return "00:00";
        }
        // Integer division drops the milliseconds. For example, 3725000 ms is 3725 s, which is 1
        // hour, 2 minutes and 5 seconds, giving "1:02:05".
        long totalSeconds = milliseconds / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The activity a context belongs to, looked up through its wrappers; null if there is none.
     */
    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. A context that is not a wrapper
        // ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
