/*
 * Bridges WebView page-loading events to an IYYWebViewCallback and decides which navigations leave
 * the WebView. Page start, page finish and main-frame errors are logged and forwarded to the
 * callback. SSL errors either proceed or are cancelled, and an error on the main page itself is
 * also reported as a page error. A navigation first goes to the IYYWebView's own
 * shouldOverrideUrlLoading, then may be routed to an external app, a mail chooser or an APK
 * download. Subresource requests may be answered by the IYYWebView's extra request interceptor.
 */
package com.yy.android.yywebview.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.yy.android.yywebview.YYWebViewManager
import com.yy.android.yywebview.util.MXWebViewLogger
import com.yy.android.yywebview.util.YYWebViewSimpleDownloadHelper
import com.yy.android.yywebview.util.YYWebViewUtils

/**
 * 实现 WebViewClient，主要包含页面加载的相关回调
 */
class YYWebViewClient(private val callback: IYYWebViewCallback, private val webView: IYYWebView) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        MXWebViewLogger.verbose("onPageFinished, url = $url")
        callback.onPageFinished(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        MXWebViewLogger.verbose("onPageStarted, url = $url")
        callback.onPageStarted(url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        MXWebViewLogger.error("onReceivedError, errorCode = $errorCode description = $description failingUrl = $failingUrl")
        callback.onReceivedError(errorCode, description, failingUrl)
    }

    /**
     * Errors are forwarded only on API 23 and above, and only for main-frame requests, through the
     * older overload so the callback sees a single error path; subresource failures are only
     * logged.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MXWebViewLogger.warn("onWebResourceRequestReceivedError, error url = ${request?.url}")
            if (error != null && request != null && request.isForMainFrame) {
                this.onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        MXWebViewLogger.error("onReceivedSslError, error url = ${error?.url}")
        // 直接忽略ssl错误
        if (YYWebViewManager.getConfig().isIgnoreSslError) {
            handler?.proceed()
        } else {
            var url = view?.url
            var url1 = error?.url

            try {
                // 清除网页？后面的数据
                if (url?.contains("?") == true) {
                    url = url.split("?")[0]
                }
                MXWebViewLogger.error("onReceivedSslError, clean main url = $url")
                // 清除ssl错误？后面的数据
                if (url1?.contains("?") == true) {
                    url1 = url1.split("?")[0]
                }
                MXWebViewLogger.error("onReceivedSslError, clean ssl url = $url1")
                // getUrl是主页面的url，getError().getUrl()是主页面内嵌资源的url，如果与主页面一致，那么进行错误处理，这里认为只有主页面才弹框，其他资源直接取消加载
                if (TextUtils.equals(url, url1)) {
                    handler?.cancel()
                    // The error is reported with code -202 and the original, unstripped error URL,
                    // so the callback receives it like any other main-frame failure.
                    this.onReceivedError(view, -202, "ssl error", error?.url ?: null)
                } else {
                    handler?.cancel()
                }
            } catch (e: Exception) {
            }
        }
    }


    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        MXWebViewLogger.info("onUnhandledKeyEvent, event action = ${event?.action}")
        // If the host Activity does not consume the key, the default WebViewClient handling runs.
        if (!this.handleKeyEvent(event)) {
            super.onUnhandledKeyEvent(view, event)
        }
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        MXWebViewLogger.debug("shouldInterceptRequest, url = $url")
        // When an interceptor is set, a null result means it did not handle the request, so the
        // default WebViewClient behaviour applies.
        webView.getExtraRequestInterceptor()?.let {
            return it.intercept(url) ?: super.shouldInterceptRequest(view, url)
        }
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        MXWebViewLogger.debug("shouldOverrideUrlLoading, url = $url")
        return this.handleUrl(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true stops the WebView's own load; otherwise the default decision applies.
        if (request != null && request.url != null && this.handleUrl(request.url.toString())) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * 将未处理的按键事件交给宿主 Activity 处理
     */
    private fun handleKeyEvent(event: KeyEvent?): Boolean {
        // Only an Activity host receives the key; any other context, or a null event, reports the
        // key as unhandled.
        val context = webView.getHostContext()
        if (context != null && context is Activity && event != null) {
            // ACTION_DOWN goes to onKeyDown, and every other action goes to onKeyUp.
            return if (event.action == KeyEvent.ACTION_DOWN) {
                context.onKeyDown(event.keyCode, event)
            } else {
                context.onKeyUp(event.keyCode, event)
            }
        }
        return false
    }

    /**
     * 处理不能在当前webview内跳转的URL
     */
    @Suppress("NAME_SHADOWING")
    private fun handleUrl(url: String?): Boolean {
        // A null url is never overridden, so the WebView handles it itself.
        var url = url ?: return false

        if (this.webView.shouldOverrideUrlLoading(url)) { // 如果H5想自己处理，忽略此部分跳转逻辑
            return true
        }

        // Any exception while parsing the URL or starting an activity, such as no app handling the
        // intent, is swallowed, and the decision falls through to the validity check at the end.
        try {
            if (url.startsWith("market://")
                || url.startsWith("tel:")
                || url.startsWith("weixin://wap/pay")
                || url.startsWith("alipays:")
                || url.startsWith("alipay")
            ) {// 通过该URL打开其他app，比如微信支付
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                // NEW_TASK lets startActivity work when the host context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                webView.getHostContext()?.startActivity(intent)
                return true
            } else if (url.startsWith("mailto")) {
                // 自己处理邮件发送
                val mailTo = MailTo.parse(url)
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                intent.putExtra(Intent.EXTRA_CC, mailTo.cc)
                intent.type = "message/rfc822"
                // If the host context is null, nothing opens, but the URL is still treated as
                // handled.
                webView.getHostContext()?.startActivity(Intent.createChooser(intent, ""))
                return true
            } else if (YYWebViewUtils.isValidUrl(url) && url.endsWith(".apk", true) ||
                url.split("?")[0].endsWith(".apk", true)
            ) {
                // 自己处理apk资源下载
                webView.getHostContext()?.let { context ->
                    runCatching {
                        YYWebViewSimpleDownloadHelper(context, url, null, null).download()
                    }
                }
                return true
            }
        } catch (e: Exception) {
        }
        // A URL not routed above stays in the WebView when isValidUrl accepts it; otherwise true
        // is returned so the WebView does not try to load it.
        return !YYWebViewUtils.isValidUrl(url)
    }

}
