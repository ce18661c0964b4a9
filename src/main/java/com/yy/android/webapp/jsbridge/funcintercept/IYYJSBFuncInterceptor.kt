/*
 * Declares the contract for a native handler of JS bridge calls: isJSFuncIntercept says whether it
 * takes a function name, handleJSFuncRequest serves the request and answers through the callback,
 * and interceptPriority ranks handlers through compareTo.
 */
package com.yy.android.webapp.jsbridge.funcintercept

import android.content.Context
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

/**
 * A native handler of JS API functions of the web-app container. The distributor asks the
 * interceptors in order of priority (highest first) and hands a request to the first one that
 * intercepts its function name.
 */
interface IYYJSBFuncInterceptor : Comparable<IYYJSBFuncInterceptor> {
    fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        extra: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    )

    fun isJSFuncIntercept(func: String): Boolean

    fun interceptPriority(): Int = 0

    /**
     * Orders by interceptPriority alone, ascending: priority 5 against the default 0 gives a
     * positive result, and equal priorities compare as 0.
     */
    override fun compareTo(other: IYYJSBFuncInterceptor): Int = interceptPriority().compareTo(other.interceptPriority())
}
