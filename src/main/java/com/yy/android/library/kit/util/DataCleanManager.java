package com.yy.android.library.kit.util;

import android.content.Context;

import java.io.File;

/**
 * Wipes the app's local data: caches, files, databases and shared preferences.
 */
public class DataCleanManager {

    public static void clearAllData(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
        clear(context.getFilesDir());
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
        clear(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    private static void clear(File dir) {
        if (dir != null && dir.exists()) {
            FileHelper.deleteDir(dir.getPath(), false);
        }
    }
}
