/*
 * Sends each reported problem to two places: the action log under a key, and Crashlytics as a
 * newly built Exception whose message carries the same text.
 */
package club.daltelio.baselibrary.analytics;

import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;

import io.reactivex.annotations.NonNull;

public class LogException {

    public static void logUnloadException(@NonNull String message) {
        ActionLog.log("unloadException", message);
        Crashlytics.INSTANCE.recordException(new Exception(message));
    }

    public static void logExceptionWithDetails(@NonNull String key, @NonNull String className, @NonNull String info) {
        // The action log gets className and info joined directly, while the exception message
        // orders them key, info, className with spaces.
        ActionLog.log(key, className + info);
        Crashlytics.INSTANCE.recordException(new Exception(key + ' ' + info + ' ' + className));
    }

    public static void logExceptionWithMessage(@NonNull String key, @NonNull String message) {
        ActionLog.log(key, message);
        Crashlytics.INSTANCE.recordException(new Exception(key + ' ' + message));
    }
}
