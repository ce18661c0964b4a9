package com.yy.android.yywebview.container

import com.yy.android.yywebview.webview.IYYWebView
import com.yy.android.yywebview.webview.IYYWebViewCallback

/**
 * Holds one IYYWebView and receives its callbacks.
 */
interface IYYWebViewContainer : IYYWebViewCallback {

    fun getWebView(): IYYWebView?
    fun setWebView(webView: IYYWebView)
    val url: String?
}
