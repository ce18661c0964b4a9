/*
 * Reports whether the default locale is right to left. The locale is read on every call, so a
 * later locale change is picked up.
 */
package club.daltelio.baselibrary.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutUtils {

    /**
     * Whether the current locale lays text out right to left (e.g. Arabic).
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
