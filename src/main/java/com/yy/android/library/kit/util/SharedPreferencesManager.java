/*
 * Caches one wrapper per preference-file name, so repeated lookups return the same
 * SharedPreferencesWrap, each opened in private mode. A lazily created singleton holds the
 * name-to-wrapper map, and the default wrapper uses the package name as the file name.
 */
package com.yy.android.library.kit.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

/**
 * SharedPreferences的管理类
 */

public class SharedPreferencesManager {

    private static volatile SharedPreferencesManager instance;
    private final ArrayMap<String, SharedPreferencesWrap> wrappers = new ArrayMap<>();

    private SharedPreferencesManager() {}

    /**
     * Class-level synchronization guards the ArrayMap, which is not thread-safe; the context from
     * the first call for a name opens the file, and later contexts are ignored.
     */
    public static synchronized SharedPreferencesWrap getPreferencesWrap(Context context, String name) {
        SharedPreferencesWrap w = getInstance().wrappers.get(name);
        if(w==null){
            w = new SharedPreferencesWrap(context, name);
            getInstance().wrappers.put(name,w);
        }
        return w;
    }

    private static SharedPreferencesManager getInstance() {
        if(instance==null){
            synchronized (SharedPreferencesManager.class){
                if(instance == null) instance = new SharedPreferencesManager();
            }
        }
        return instance;
    }

    public static synchronized SharedPreferencesWrap getDefaultPreferencesWrap(Context context){
        return getPreferencesWrap(context, context.getPackageName());
    }


    public static class SharedPreferencesWrap {
        private SharedPreferences preferences;

        private SharedPreferencesWrap(Context context, String name){
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /**
         * Missing keys read as an empty string rather than null.
         */
        public synchronized String getString(String key){
            return preferences.getString(key, "");
        }

        /**
         * apply updates memory at once and writes to disk asynchronously.
         */
        public synchronized void putString2(String key, String value){
            preferences.edit().putString(key, value).apply();
        }
    }
}
