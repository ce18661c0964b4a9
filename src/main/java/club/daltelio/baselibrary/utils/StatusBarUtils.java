/*
 * Shows or hides a status bar placeholder view and sets its color from a StatusBarColor choice.
 * The view is found in the window's decor by StatusBarCompatRootLayout.statusBarTag. On Android M
 * and later WHITE, GRAY and BLACK each get their own color, while before M WHITE and GRAY fall
 * back to a translucent black default. On M and later the fullScreenFlags value is then passed to
 * DeviceUtils.setStatusBarDarkMode for the window.
 */
package club.daltelio.baselibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.widget.StatusBarCompatRootLayout;

/**
 * 状态栏染色
 */
public class StatusBarUtils {


    /**
     * Black with alpha 112 of 255. It is used for null input, for unmatched enum values and,
     * before M, for WHITE and GRAY.
     */
    private static final int DEFAULT_COLOR = Color.argb(112, 0, 0, 0);

    private static int getWhiteColor() {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // create a white color
            color = Color.WHITE;
        } else {
            color = DEFAULT_COLOR;
        }
        return color;
    }

    private static int getGrayColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0xAA000000 : DEFAULT_COLOR;
    }

    private static int getColor(StatusBarColor statusBarColor) {
        // A null choice returns DEFAULT_COLOR directly, because switching on a null enum would
        // throw.
        if (statusBarColor == null) {
            return DEFAULT_COLOR;
        }
        // Preset so that if the switch throws, the logged failure still yields DEFAULT_COLOR.
        int color=DEFAULT_COLOR;
        try {
            switch (statusBarColor) {
                case GRAY:{
                    color=getGrayColor();
                    break;
                }
                case WHITE:{
                    color=getWhiteColor();
                    break;
                }
                case BLACK:{
                    color=getBlackColor();
                    break;
                }
                default:{
                    color=DEFAULT_COLOR;
                    break;
                }
            }
        } catch (Exception e) {
            ActionLog.INSTANCE.log("statusbar_get",e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
        }
        return color;

    }


    private static int getBlackColor() {
        return Color.BLACK;
    }

    /**
     * @param activity        current activity
     * @param statusBarColor  icon color
     * @param hideStatusbar   if hide status bar
     * @param fullScreenFlags 是否是全屏
     */
    public static void applyStatusBar(Activity activity, StatusBarColor statusBarColor,
                                      boolean hideStatusbar, boolean fullScreenFlags) {
        if (activity == null) {
            return;
        }
        // Below Lollipop the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View statusBarView = window.getDecorView().findViewWithTag(StatusBarCompatRootLayout.statusBarTag);
            // When no tagged view exists in the decor, only the dark mode step below runs.
            if (statusBarView != null) {
                if (hideStatusbar) {
                    // GONE releases the view's layout space; the color is applied only on the
                    // visible branch.
                    statusBarView.setVisibility(View.GONE);
                } else {
                    statusBarView.setVisibility(View.VISIBLE);
                    statusBarView.setBackgroundColor(getColor(statusBarColor));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DeviceUtils.setStatusBarDarkMode(window,fullScreenFlags);
            }
        }
    }


    public enum StatusBarColor {
        /**
         * 白色
         */
        WHITE,
        /**
         * 灰色
         */
        GRAY,
        /**
         * 黑色
         */
        BLACK;
    }



}
