/*
 * Typed key-value access to LocalStorage, with every key placed under the "CASH_FREE" root. For
 * example, putString("orderId", "42") stores under "CASH_FREE.orderId", so LocalStorage's cache
 * holds {"orderId":"42"} under "CASH_FREE". Booleans and ints are stored as strings and parsed
 * back on read. A dot inside a caller's key adds further nesting. persist, restore and clear pass
 * straight through to the file-backed singleton.
 */
package com.dorlera.cashfreesdk.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class CashFreePrefs {

    private static final String CLASS_PREFIX = "CASH_FREE";

    public static void putString(String key, String value) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        sharedPreferences.putValue(newKey, value);
    }

    /**
     * Stored as "true" or "false" text, which getBoolean parses back.
     */
    public static void putBoolean(String key, boolean status) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String value = String.valueOf(status);
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        sharedPreferences.putValue(newKey, value);
    }

    /**
     * A missing value reaches parseBoolean as null and yields false. A stored non-string makes the
     * cast fail, which is caught and also yields false.
     */
    public static boolean getBoolean(String key) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        try {
            return Boolean.parseBoolean((String) sharedPreferences.getValue(newKey));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void putInt(String key, int integer) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String value = String.valueOf(integer);
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        sharedPreferences.putValue(newKey, value);
    }

    /**
     * An unparsable or missing value raises a RuntimeException, which is turned into 0. For
     * example, "abc" gives 0, and "17" gives 17.
     */
    public static int getInt(String key) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        try {
            return Integer.parseInt((String) sharedPreferences.getValue(newKey));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Wipes the whole store and its backing file, including keys outside the "CASH_FREE" root.
     */
    public static void clear(Context context) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        sharedPreferences.clear(context);
    }

    public static void persist(Activity activity) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        sharedPreferences.save(activity);
    }

    public static void restore(Activity activity) {
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        sharedPreferences.restore(activity);
    }

    /**
     * Returns "" when the value is absent, null or whitespace-only. For example, a stored "  "
     * reads back as "".
     */
    public static String getString(String key) {
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        Object defaultValue = "";
        return (String) sharedPreferences.getOrDefault(newKey, defaultValue);
    }

    public static void remove(String key) {
        Log.i("Custom Storage clear", key);
        LocalStorage sharedPreferences = LocalStorage.getInstance();
        String newKey = String.format("%s.%s", CLASS_PREFIX, key);
        sharedPreferences.remove(newKey);
    }

}
