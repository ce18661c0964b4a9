/*
 * Declares a host for an IYYWebView that also receives its callbacks, exposing the view and
 * current URL.
 */
package com.yy.android.yywebview.container

import com.yy.android.yywebview.webview.IYYWebView
import com.yy.android.yywebview.webview.IYYWebViewCallback

interface IYYWebViewContainer : IYYWebViewCallback {

    val webView: IYYWebView?
    fun setWebView(webView: IYYWebView)
    fun getUrl(): String?
}
