package lib.android.paypal.com.magnessdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import lib.android.paypal.com.magnessdk.logging.DebugLog;

public final class MagnesUtil {

    private MagnesUtil() {}

    /**
     * Checks if generic value is empty
     *
     * @param value Value to be checked
     * @return <code>true</code> if the value is null, an empty string, a zero Long or Integer,
     *         or of any other type
     * @throws NoSuchFieldException
     */
    static boolean isEmptyValue(Object value) throws NoSuchFieldException {
        // Only String, Long and Integer get a real check. Any other type counts as empty, so
        // Boolean.TRUE or a Double of 1.5 returns true.
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return ((String) value).isEmpty();
        } else if (value instanceof Long) {
            return (Long) value == 0;
        } else if (value instanceof Integer){
            return (Integer) value == 0;
        }

        return true;
    }

    /**
     * Tries to cast the given value to the requested class.
     *
     * @param value Value to be casted
     * @param clazz Target class
     * @param <T>
     * @return <code>null</code> if value can not be cast to clazz, or null if the value is null
     */
    static <T> T castTo(Object value, Class<T> clazz) {
        // isAssignableFrom lets subclasses and interface implementations pass. A primitive target
        // such as int.class never matches a boxed value, so it yields null.
        if (value != null && clazz.isAssignableFrom(value.getClass())) {
            return clazz.cast(value);
        }

        return null;
    }

    /**
     * Generate a UUID
     * @param includeHyphens if the returned UUID value should include hyphens
     */
    static String generateUuid(boolean includeHyphens) {
        if (includeHyphens) {
            return UUID.randomUUID().toString();
        } else {
            // Gives 32 hex characters instead of the 36-character hyphenated form.
            return UUID.randomUUID().toString().replaceAll("-", "");
        }
    }

    /**
     * Decode a Base64 encoded string
     * @return decoded String
     * @throws UnsupportedEncodingException
     */
    static String decodeBase64(String str) throws UnsupportedEncodingException {
        // NO_WRAP means the input is expected without line breaks. Malformed Base64 throws
        // IllegalArgumentException, which is not declared here.
        byte[] decodedBytes = Base64.decode(str, Base64.NO_WRAP);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Null is ignored, and a failed close is logged rather than rethrown.
     */
    public static void closeQuietly(Class<?> clazz, Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            DebugLog.logThrowable(clazz.getClass(), 3, e);
        }
    }

    static boolean canHandleIntent(PackageManager packageManager, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach. A null list counts as no match.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list != null && list.size() > 0;
    }
}
