package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook App Events (analytics that would reach Facebook's servers): events are queued
 * and flush writes them to the log; nothing leaves the device.
 */
public class AppEventsLogger {
    private static final List<String> queue = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (queue) {
            queue.add(parameters == null ? eventName : eventName + " " + parameters);
        }
    }

    public void flush() {
        synchronized (queue) {
            for (String event : queue) Log.i("AppEventsLogger", event);
            queue.clear();
        }
    }
}
