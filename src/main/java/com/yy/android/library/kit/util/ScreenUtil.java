/*
 * Screen helpers that measure the display, convert dp to pixels and make the status bar, and
 * optionally the navigation bar, transparent with content drawn behind them.
 * setTransparentStatusBar handles API 23 and up itself, adding the light-status-bar flag when dark
 * icons are wanted. On API 21 and 22 it falls back to setTransparentStatusBarCompat, and below 21
 * neither method changes anything. The size getters read DisplayMetrics from the window service's
 * default display.
 */
package com.yy.android.library.kit.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 用于屏幕相关的util，比如获取屏幕大小，设置沉浸式statusbar
 */

public class ScreenUtil {
    /**
     * 设置statusbar为透明
     * @param act 需要设置状态栏透明的activity
     * @param alsoNavigationBar 是否也设置bottom navigation bar
     * @param darkFont 是否设置字体颜色为深色
     */
    public static void setTransparentStatusBar(Activity act, boolean alsoNavigationBar, boolean darkFont) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Window window = act.getWindow();
            // requestFeature must run before the activity's content view is set, so callers have
            // to invoke this before setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The translucent flags have to be off and DRAWS_SYSTEM_BAR_BACKGROUNDS on for the bar
            // colours set below to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LIGHT_STATUS_BAR switches the status-bar icons to dark; LAYOUT_FULLSCREEN with
            // LAYOUT_STABLE lets content extend under the status bar.
            if (darkFont)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            else
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            if (alsoNavigationBar) {
                window.setNavigationBarColor(0);
                // ORs onto the flags already set, so the dark-icon choice is kept while the layout
                // also extends behind the navigation bar.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            setTransparentStatusBarCompat(act,alsoNavigationBar);
        }
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context c, int dp){
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a window service the blank DisplayMetrics is returned as is, giving 0.
        if(wm!=null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    /**
     * Keeps the fraction: 10 dp at density 2.75 returns 27.5.
     */
    public static float dpToPxFloat(Context c,float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return  (dp * scale);
    }
    

    public static int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if(wm!=null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    /**
     * 设置状态栏透明. 仅支持Android 5.0以上
     * @param act    需要设置的activity
     * @param alsoNavigationBar 是否也设置NavigationBar
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBarCompat(Activity act, boolean alsoNavigationBar) {
        if(Build.VERSION.SDK_INT>=21){
            Window window = act.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            if (alsoNavigationBar) {
                window.setNavigationBarColor(0);
                // Sets the whole flag set again, adding HIDE_NAVIGATION layout so content also
                // draws behind the navigation bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }
    }

}
