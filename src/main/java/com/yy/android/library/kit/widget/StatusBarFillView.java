/*
 * Spacer view that measures to the screen width and to the system status bar height. The height is
 * read from the platform "status_bar_height" dimen resource and cached in statusBarHeight.
 */
package com.yy.android.library.kit.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.yy.android.library.kit.util.ScreenUtil;

/**
 * 状态栏高度的占位高度
 **/
public class StatusBarFillView extends View {
    private int statusBarHeight;

    public StatusBarFillView(Context context) {
        super(context);
    }

    public StatusBarFillView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarFillView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getIdentifier returns 0 when the platform has no such resource, so the result stays 0 in
     * that case.
     */
    public static int readStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getStatusBarHeight() {
        // 0 means not yet read; if the resource is missing, the value stays 0 and the lookup
        // repeats on every call.
        if (statusBarHeight == 0) {
            statusBarHeight = readStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored in both branches; below Lollipop the view takes
        // zero height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getStatusBarHeight();
            setMeasuredDimension(ScreenUtil.getScreenWidth(getContext()), statusBarHeight);
        } else {
            setMeasuredDimension(ScreenUtil.getScreenWidth(getContext()), 0);
        }
    }
}
