/*
 * Callback for WebView long presses, carrying the position and hit-test result.
 */
package com.yy.android.yywebview.webview.longpress

/**
 * 监听webview的长按事件
 */
interface WebViewLongPressListener {

    fun onLongPress(x: Int, y: Int, type: Int, extra: String?)

}
