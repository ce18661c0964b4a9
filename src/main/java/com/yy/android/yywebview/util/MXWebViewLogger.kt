/*
 * Writes messages to Logcat under the configured tag, or under "MXWebView" when the tag is empty.
 * Every call reads the current config, so a config set later takes effect at once. Each method
 * returns early when isEnabled is false or the message is empty.
 */
package com.yy.android.yywebview.util

import android.text.TextUtils
import android.util.Log
import com.yy.android.yywebview.YYWebViewManager

object MXWebViewLogger {
    private fun getTag(): String {
        return if (TextUtils.isEmpty(YYWebViewManager.getConfig().logTag)) {
            "MXWebView"
        } else {
            YYWebViewManager.getConfig().logTag
        }
    }

    /**
     * The switch is the config's floating-window flag.
     */
    fun isEnabled(): Boolean {
        return YYWebViewManager.getConfig().isFloatingWindowEnabled
    }

    fun info(content: String) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.i(getTag(), content)
    }

    fun debug(content: String) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.d(getTag(), content)
    }

    fun error(content: String) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.e(getTag(), content)
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null message returns here and never reaches
     * Log.e.
     */
    fun errorWithThrowable(content: String?, throwable: Throwable?) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.e(getTag(), content, throwable)
    }

    fun warn(content: String) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.w(getTag(), content)
    }

    fun verbose(content: String) {
        if (!isEnabled()) return
        if (TextUtils.isEmpty(content)) return
        Log.v(getTag(), content)
    }
}
