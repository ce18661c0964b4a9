/*
 * Declares the callbacks a web view forwards to its JS bridge, each returning true when the bridge
 * consumed the event, plus evaluateJavascript, which runs a script with an optional result
 * callback.
 */
package com.yy.android.yywebview.jsbridge

import com.yy.android.yywebview.util.YYWebViewValueCallback

/**
 * What a web view and its JS bridge answer for the page: URL overrides, console messages, prompts,
 * and scripts run in the page.
 */
interface IYYNativeJSProtocol {
    fun shouldOverrideUrlLoading(url: String): Boolean

    fun onConsoleMessage(consoleLogLevel: Int, message: String?): Boolean

    fun onJsPrompt(url: String?, message: String?, defaultValue: String?): Boolean

    fun evaluateJavascript(js: String, callback: YYWebViewValueCallback<String>?)
}
