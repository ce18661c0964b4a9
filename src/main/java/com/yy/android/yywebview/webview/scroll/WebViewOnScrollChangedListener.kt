/*
 * Receives the current and previous positions with each content scroll.
 */
package com.yy.android.yywebview.webview.scroll

/**
 * Told of every scroll of the web view's content.
 */
interface WebViewOnScrollChangedListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
}
