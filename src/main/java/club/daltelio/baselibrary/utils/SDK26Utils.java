/*
 * Returns the default locale, using the DISPLAY category on Android O and later and the plain JVM
 * default before it.
 */
package club.daltelio.baselibrary.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 对于系统版本SDK增加的一些API的方法在这里修改
 */
public class SDK26Utils {
    /**
     * Android O中一些对于国际化方法有变，所以在这里做一些修改
     */
    public static Locale getDefaultLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            return Locale.getDefault();
        }
    }
}
