/*
 * Converts between dp and px using the display density, and reports screen width, height and
 * status bar height in pixels. Width and height are read once from the default display of the
 * application's WindowManager and cached in static fields for the rest of the process.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.ActionLog;

import java.lang.reflect.Field;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {

    /**
     * -1 marks a value not yet read; any value of 0 or less triggers a fresh read.
     */
    private static int cachedScreenWidth = -1;
    private static int cachedScreenHeight = -1;

    static {
        new TypedValue();
    }

    private ScreenUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 获取设备屏幕宽度
     */
    public static int getScreenWidth() {
        // Once cached, the value is not read again, so it keeps the orientation in effect at the
        // first call.
        if (cachedScreenWidth <= 0) {
            WindowManager wm = (WindowManager) BaseApplication.instance.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            cachedScreenWidth = outMetrics.widthPixels;
        }

        return cachedScreenWidth;
    }


    /**
     * 获取设备屏幕高度
     */
    public static int getScreenHeight() {
        if (cachedScreenHeight <= 0) {
            WindowManager wm = (WindowManager) BaseApplication.instance.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            cachedScreenHeight = outMetrics.heightPixels;
        }

        return cachedScreenHeight;
    }


    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        try {
            // Reads the status_bar_height resource id by reflection from the platform's internal
            // dimension class, then resolves it to pixels for this context; any failure returns
            // -1.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            ActionLog.INSTANCE.log("ScreenUtils", e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 100px at density 2.75 gives 36.36 + 0.5 = 36.86, truncated to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
