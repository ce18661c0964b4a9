/*
 * Lets a caller supply a response for a WebView resource request.
 */
package com.yy.android.yywebview.webview.intercept

import android.webkit.WebResourceResponse

interface YYWebViewRequestInterceptor {
    fun intercept(url: String?): WebResourceResponse?
}
