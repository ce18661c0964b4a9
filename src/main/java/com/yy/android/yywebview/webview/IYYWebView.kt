/*
 * Declares how a host drives one web view: navigation, lifecycle, scroll bars, event callbacks,
 * JavaScript bridges, and request and download hooks. It extends the native JS protocol that the
 * bridges receive prompts, console messages and URL loads through.
 */
package com.yy.android.yywebview.webview

import android.content.Context
import com.yy.android.yywebview.jsbridge.IYYJSBridge
import com.yy.android.yywebview.jsbridge.IYYNativeJSProtocol
import com.yy.android.yywebview.webview.download.DownloadRequestListener
import com.yy.android.yywebview.webview.intercept.YYWebViewRequestInterceptor

interface IYYWebView : IYYNativeJSProtocol {

    fun getUrl(): String?

    fun loadUrl(url: String)

    fun reload()

    fun goBack()

    fun canGoBack(): Boolean

    fun destroy()

    fun onPause()

    fun onResume()

    fun setVerticalScrollBarEnabled(enabled: Boolean)

    fun setHorizontalScrollBarEnabled(enabled: Boolean)

    /**
     * In YYWebView this call also installs the clients and all settings, so it should come before
     * loadUrl if pages are to load with them.
     */
    fun setWebViewCallback(webViewCallback: IYYWebViewCallback)

    fun getHostContext(): Context?

    val identifier: String

    fun addJsBridge(jsBridge: IYYJSBridge)

    fun setExtraRequestInterceptor(
        extraRequestInterceptor: YYWebViewRequestInterceptor?
    )

    fun getExtraRequestInterceptor(): YYWebViewRequestInterceptor?

    fun setDownloadRequestListener(listener: DownloadRequestListener?)
}
