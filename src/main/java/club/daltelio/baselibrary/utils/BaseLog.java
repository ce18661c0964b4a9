/*
 * Writes debug-level logcat lines under the fixed tag BaseLog.
 */
package club.daltelio.baselibrary.utils;

import android.util.Log;

public class BaseLog {

    private static final String TAG = "BaseLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
