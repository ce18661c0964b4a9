/*
 * Claims the pushWindow, popTo and openBrowserWebview bridge functions. Each request is handed to
 * a HandleJSFuncRequestTask on the Android main thread, and that task sends the response through
 * the callback. The handler keeps no per-request state.
 */
package com.yy.android.webapp.jsbridge.basefunchandler

import android.content.Context

import com.normenia.android.mxcore.annotation.Module
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

import io.reactivex.android.schedulers.AndroidSchedulers

@Module(key = ["MXWebAppBaseFunc_PushPopHandler"], interfaces = [IYYJSBBaseFuncInterceptor::class])
class YYWebAppBaseFunc_PushPopHandler : IYYJSBBaseFuncInterceptor {
    private val funcsShouldIntercept = arrayOf(
        "pushWindow",
        "popTo",
        "openBrowserWebview"
    )

    override fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        reqId: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    ) {
        // Returns right after scheduling, so the distributor's synchronized dispatch ends before
        // the task runs.
        AndroidSchedulers.mainThread().scheduleDirect(HandleJSFuncRequestTask(func, reqMsg, callback, reqId, context))
    }

    override fun isJSFuncIntercept(func: String): Boolean {
        return funcsShouldIntercept.contains(func)
    }

}
