/*
 * Base class for JS bridges. Its protocol hooks return false by default, and it forwards
 * JavaScript evaluation to the bound web view. It keeps the web view and its host context from
 * init until destroy. Subclasses that override init must call super, and evaluation before init or
 * after destroy does nothing because webView is then null.
 */
package com.yy.android.yywebview.jsbridge

import android.content.Context
import androidx.annotation.CallSuper
import com.yy.android.yywebview.util.YYWebViewValueCallback
import com.yy.android.yywebview.webview.IYYWebView

abstract class IYYJSBridge : IYYNativeJSProtocol {
    var webView: IYYWebView? = null
    var context: Context? = null
    abstract fun name(): String

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        return false
    }

    override fun onConsoleMessage(consoleLogLevel: Int, message: String?): Boolean {
        return false
    }

    override fun onJsPrompt(url: String?, message: String?, defaultValue: String?): Boolean {
        return false
    }

    open fun needAddJSInterface(): Boolean {
        return false
    }

    /**
     * The callback is passed through unchanged and is not invoked when no web view is bound.
     */
    override fun evaluateJavascript(js: String, callback: YYWebViewValueCallback<String>?) {
        webView?.evaluateJavascript(js, callback)
    }

    open fun evaluateJavascript(js: String) {
        evaluateJavascript(js, null)
    }

    @CallSuper
    open fun init(webView: IYYWebView) {
        this.webView = webView
        this.context = webView.getHostContext()
    }


    open fun destroy() {
        webView = null
        context = null
    }
}
