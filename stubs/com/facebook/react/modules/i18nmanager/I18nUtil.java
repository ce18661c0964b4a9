// Stand-in for React Native: the RTL switch React Native keeps in its shared preferences.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {
    private static final I18nUtil sInstance = new I18nUtil();

    public static I18nUtil getInstance() {
        return sInstance;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", Context.MODE_PRIVATE)
                .edit().putBoolean("RCTI18nUtil_allowRTL", allowRTL).apply();
    }
}
