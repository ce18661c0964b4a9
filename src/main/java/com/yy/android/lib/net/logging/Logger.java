/*
 * Sink for log lines taking a priority, a tag and a message. DEFAULT passes the priority and
 * message to OkHttp's platform logger and ignores the tag.
 */
package com.yy.android.lib.net.logging;

import okhttp3.internal.platform.Platform;

public interface Logger {

    public static final Logger DEFAULT = new Logger() {
        @Override
        public void log(int priority, String tag, String message) {
            Platform.get().log(priority, message, null);
        }
    };

    void log(int priority, String tag, String message);
}
