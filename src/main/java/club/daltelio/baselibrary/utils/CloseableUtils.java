/*
 * Two close helpers that accept null and differ only in how they treat a failure.
 */
package club.daltelio.baselibrary.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    /**
     * Closes when non-null; a failure to close is logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is handed to recordError; a RuntimeException from close still
            // propagates, unlike closeQuietly below, which swallows every Exception.
            ExceptionUtilsKt.recordError(e);
        }
    }

    /**
     * Closes when non-null and ignores any failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
