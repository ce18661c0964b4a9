/*
 * Holds the process-wide WebView config and, on init, replaces it if one is given. On Android P
 * and newer it also gives each process whose name differs from the package name its own WebView
 * data directory suffix, named after the process.
 */
package com.yy.android.yywebview

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView

object YYWebViewManager {
    private var configValue = YYWebViewConfig()
    fun getConfig(): YYWebViewConfig = configValue

    /**
     * A null config keeps the current one, which starts as the defaults.
     */
    fun setConfig(config: YYWebViewConfig?) {
        config?.apply {
            configValue = this
        }
    }

    @JvmOverloads
    fun init(context: Context, config: YYWebViewConfig? = null) {
        setConfig(config)

        // give non-main processes their own WebView data directory
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // Application.getProcessName exists only from API 28, which the guard above ensures.
        val processName = Application.getProcessName()
        val packageName = context.packageName

        if (!TextUtils.equals(processName, packageName)) {
            try {
                // WebView throws if a WebView was already used in this process before the suffix
                // is set; the exception is caught and printed.
                WebView.setDataDirectorySuffix(processName)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

}
