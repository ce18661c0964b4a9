package com.yy.android.library.kit.util;

public class SafeConvertUtils {
    /**
     * 0 for null, empty or non-numeric text.
     */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
