package com.yy.android.library.kit.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }
}
