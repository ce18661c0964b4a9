/*
 * Writes tagged messages and throwables to the Android log at one of four severities, but only
 * when the debug switch read at class load is on. Both public methods map severity 0 to 3 onto
 * Log.d, Log.i, Log.w and Log.e. They tag each entry with the caller class's simple name and
 * prefix a fixed banner; any other severity is dropped.
 */
package lib.android.paypal.com.magnessdk.logging;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* debug logging, enabled by the magnes.debug.mode system property;
   severity 0 = debug, 1 = info, 2 = warn, 3 = error */

public final class DebugLog {
    /**
     * Read once when the class loads, so setting the property later has no effect; Boolean.valueOf
     * yields true only for the text "true" in any letter case, and the default keeps logging off.
     */
    private static boolean enabled = Boolean.valueOf(System.getProperty("magnes.debug.mode",
            Boolean.FALSE.toString()));

    /**
     * Source-only marker for the severity parameters; it is gone after compilation and enforces no
     * range.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DebugMarker {
    }

    private DebugLog() {
    }

    public static void logMessage(Class<?> cls,
                                  @DebugMarker int severity,
                                  String message) {
        // Every branch checks the switch itself, so with logging off, or with a severity outside 0
        // to 3, nothing is written.
        switch (severity) {
            case 0:
                if (enabled) {
                    Log.d(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                }
                break;
            case 1:
                if (enabled) {
                    Log.i(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                }
                break;
            case 2:
                if (enabled) {
                    Log.w(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                }
                break;
            case 3:
                if (enabled) {
                    Log.e(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + message);
                }
                break;
            default:
                // do nothing
        }
    }

    public static void logThrowable(Class<?> cls,
                                    @DebugMarker int severity,
                                    Throwable throwable) {
        // A throwable with no message still logs, since concatenating null gives the text null;
        // the throwable is also passed so its stack trace is written.
        switch (severity) {
            case 0:
                if (enabled) {
                    Log.d(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(),
                            throwable);
                }
                break;
            case 1:
                if (enabled) {
                    Log.i(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(),
                            throwable);
                }
                break;
            case 2:
                if (enabled) {
                    Log.w(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(),
                            throwable);
                }
                break;
            case 3:
                if (enabled) {
                    Log.e(cls.getSimpleName(),
                            "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(),
                            throwable);
                }
                break;
            default:
                // do nothing
        }
    }


}
