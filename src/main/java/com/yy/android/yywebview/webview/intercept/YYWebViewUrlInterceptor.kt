/*
 * A single callback, consulted for each URL before it loads.
 */
package com.yy.android.yywebview.webview.intercept

/**
 * Lets the host take a URL before the web view loads it; true means it was handled.
 */
interface YYWebViewUrlInterceptor {
    fun shouldOverrideUrlLoading(url: String): Boolean
}
