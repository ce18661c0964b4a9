/*
 * Shows centred toasts from the application context, keeping at most one tracked toast. Each show
 * cancels the previously tracked toast, creates a new one and posts its display to the Android
 * main thread.
 */
package com.yy.android.library.kit.util.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.yy.android.library.kit.util.applifecycle.AppContext;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

/**
 * 居中显示toast，显示新的toast前先取消上一个。
 */

public class T {
    /**
     * A weak reference lets the toast be collected; cancel only reaches it while the reference
     * still holds.
     */
    private static WeakReference<Toast> lastToast = new WeakReference<>(null);

    public static void cancel() {
        try {
            Toast toast = lastToast.get();
            if (toast != null) {
                toast.cancel();
                lastToast.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(CharSequence text) {
        showShort(text);
    }

    public static void showLong(CharSequence text) {
        Context context = AppContext.getContext();
        // With no application context nothing is shown and the previous toast stays up.
        if (context == null) {
            return;
        }
        Toast toast = lastToast.get();
        if (toast != null) {
            toast.cancel();
            lastToast.clear();
        }
        try {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            displayToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showShort(CharSequence text) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        // Cancels the previous toast before creating the next, so toasts never queue behind one
        // another.
        cancel();
        try {
            @SuppressLint("ShowToast") Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            displayToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the toast before posting, so a cancel issued before it appears still finds it.
     */
    private static void displayToast(Toast toast) {
        lastToast = new WeakReference<Toast>(toast);
        AndroidSchedulers.mainThread().scheduleDirect(new ToastShowJob(toast));
    }
}
