/*
 * Extends the platform WebView with named JavaScript bridges, an optional URL interceptor and
 * listeners for scrolling, downloads and long presses. setWebViewCallback wires YYWebViewClient
 * and YYWebViewChromeClient to a host callback, applies the settings and adds the bridges from
 * YYWebViewManager's config. Prompts, console messages and URL loads then come back through the
 * protocol overrides, which offer them to each bridge until one claims them. destroy sets a flag
 * that stops this dispatch and tears the bridges down before the platform view goes.
 */
package com.yy.android.yywebview.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import com.yy.android.yywebview.YYWebViewManager
import com.yy.android.yywebview.jsbridge.IYYJSBridge
import com.yy.android.yywebview.util.MXWebViewLogger
import com.yy.android.yywebview.util.YYWebViewValueCallback
import com.yy.android.yywebview.webview.download.DownloadRequestListener
import com.yy.android.yywebview.webview.download.DownloadRequestParams
import com.yy.android.yywebview.webview.intercept.YYWebViewRequestInterceptor
import com.yy.android.yywebview.webview.intercept.YYWebViewUrlInterceptor
import com.yy.android.yywebview.webview.longpress.WebViewLongPressListener
import com.yy.android.yywebview.webview.longpress.YYWebViewLongPressHandler
import com.yy.android.yywebview.webview.scroll.WebViewOnScrollChangedListener

class YYWebView : WebView, IYYWebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, i: Int) : super(
        context,
        attributeSet,
        i
    )


    /**
     * Set once by destroy and never reset; the dispatch methods check it through isActive so
     * destroyed bridges get no more calls.
     */
    private var destroyed = false
    /**
     * Keyed by bridge name, so adding a second bridge with the same name replaces the first in
     * this map.
     */
    private val jsBridges = ArrayMap<String, IYYJSBridge>()

    private var requestInterceptor: YYWebViewRequestInterceptor? = null

    private var downloadRequestListener: DownloadRequestListener? = null

    private var urlInterceptor: YYWebViewUrlInterceptor? = null

    fun setExtraUrlInterceptor(interceptor: YYWebViewUrlInterceptor?) {
        this.urlInterceptor = interceptor
    }

    private var scrollChangedListener: WebViewOnScrollChangedListener? = null

    fun setOnScrollChangedListener(listener: WebViewOnScrollChangedListener?) {
        this.scrollChangedListener = listener
    }

    fun isActive(): Boolean {
        return !this.destroyed
    }

    /**
     * The bridges are tried one by one in map order and the first that returns true ends the loop;
     * with no bridges or after destroy the answer is false.
     */
    override fun onJsPrompt(url: String?, message: String?, defaultValue: String?): Boolean {
        if (isActive()) {
            for ((_, v) in jsBridges.entries) {
                if (v.onJsPrompt(url, message, defaultValue)) {
                    return true
                }
            }
        }
        return false
    }

    fun setNightMode(nightMode: Boolean) {
    }

    override fun setDownloadRequestListener(listener: DownloadRequestListener?) {
        this.downloadRequestListener = listener
    }

    fun setWebViewExtraHeaders(webViewExtraHeaders: Map<String, String>?) {
    }

    /**
     * The flag is set before the bridges are destroyed, so any prompt or console message arriving
     * meanwhile is not dispatched to a bridge being torn down.
     */
    override fun destroy() {
        MXWebViewLogger.warn("MXWebView destroy()")
        destroyed = true
        for ((_, value) in jsBridges.entries) {
            value.destroy()
        }
        jsBridges.clear()
        super.destroy()
    }

    override fun getHostContext(): Context? {
        return context
    }

    /**
     * Overloads the platform method with a library callback type, so calling the platform
     * evaluateJavascript inside the runnable does not recurse into this one.
     */
    override fun evaluateJavascript(
        js: String,
        callback: YYWebViewValueCallback<String>?
    ) {
        MXWebViewLogger.info("evaluateJavascript, js = $js")
        // View.getHandler is null while the view is not attached to a window; then the script is
        // dropped and the callback never runs.
        val handler = handler
        handler?.post(object : Runnable {

            override fun run() {
                // Errors thrown by the platform call are only logged, and the callback is then not
                // invoked.
                try {
                    this@YYWebView.evaluateJavascript(js, object : ValueCallback<String> {
                        override fun onReceiveValue(s: String?) {
                            callback?.onResult(s)
                        }
                    })
                } catch (e: Exception) {
                    MXWebViewLogger.errorWithThrowable("evaluateJavascript caused error", e)
                }
            }
        })
    }

    @SuppressLint("JavascriptInterface")
    override fun addJsBridge(jsBridge: IYYJSBridge) {
        try {
            // init runs before the bridge is stored, so if it throws, the throwable is swallowed
            // below and the bridge is never registered.
            jsBridge.init(this)
            jsBridges[jsBridge.name()] = jsBridge
            if (jsBridge.needAddJSInterface()) {
                try {
                    // If adding the interface fails, the bridge stays in the map and still gets
                    // prompt, console and URL dispatch; it is only absent as a page-visible
                    // object.
                    addJavascriptInterface(jsBridge, jsBridge.name())
                } catch (e: Exception) {
                }
            }
        } catch (ignore: Throwable) {
        }
    }

    override fun setExtraRequestInterceptor(extraRequestInterceptor: YYWebViewRequestInterceptor?) {
        requestInterceptor = extraRequestInterceptor
    }

    override fun getExtraRequestInterceptor(): YYWebViewRequestInterceptor? {
        return requestInterceptor
    }

    /**
     * Same first-bridge-wins dispatch as onJsPrompt, with the level already mapped to an int by
     * YYWebViewChromeClient.
     */
    override fun onConsoleMessage(level: Int, message: String?): Boolean {
        if (isActive()) {
            for ((_, v) in jsBridges.entries) {
                if (v.onConsoleMessage(level, message)) {
                    return true
                }
            }
        }
        return false
    }

    override fun goBack() {
        MXWebViewLogger.info("MXWebView goBack()")
        super.goBack()
    }

    override fun goForward() {
        MXWebViewLogger.info("MXWebView goForward()")
        super.goForward()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun setWebViewCallback(webViewCallback: IYYWebViewCallback) {
        // Both clients get the same host callback and this view, so page events and chrome events
        // reach one place.
        webViewClient = YYWebViewClient(
            webViewCallback,
            this
        )
        webChromeClient = YYWebViewChromeClient(
            webViewCallback,
            this
        )
        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = false
        setScrollbarFadingEnabled(true)
        scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        isVerticalFadingEdgeEnabled = false
        isHorizontalFadingEdgeEnabled = false
        settings?.setBuiltInZoomControls(true)
        settings?.setDisplayZoomControls(false)
        settings?.loadWithOverviewMode = true
        settings?.useWideViewPort = true
        settings?.databaseEnabled = true
        settings?.domStorageEnabled = true
        settings?.pluginState = WebSettings.PluginState.ON
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings?.javaScriptEnabled = true
        settings?.saveFormData = false
        settings?.savePassword = false
        settings?.allowFileAccess = true
        settings?.setAppCacheEnabled(true)
        // getDir creates the private directory if needed; the app cache and the database path both
        // point to it.
        settings?.setAppCachePath(getHostContext()?.getDir("cache", Context.MODE_PRIVATE)?.path)
        settings?.databaseEnabled = true
        settings?.setDatabasePath(getHostContext()?.getDir("cache", Context.MODE_PRIVATE)?.path)
        settings?.setAllowFileAccessFromFileURLs(false)
        settings?.setAllowUniversalAccessFromFileURLs(false)
        settings?.cacheMode = WebSettings.LOAD_DEFAULT
        setMapTrackballToArrowKeys(false) // use trackball directly
        setBackgroundColor(0)

        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(YYWebViewManager.getConfig().isJsDebugEnabled)
        }
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        // Read before any change so it holds the platform default string.
        val userAgent = settings?.userAgentString
        // With config user agent "X": override on gives exactly "X", override off gives the
        // default followed by a space and "X"; an empty or null config value leaves the default
        // untouched.
        if (!TextUtils.isEmpty(YYWebViewManager.getConfig().userAgent)) {
            if (YYWebViewManager.getConfig().isUserAgentOverride) {
                settings?.userAgentString = YYWebViewManager.getConfig().userAgent
            } else {
                settings?.userAgentString =
                    "$userAgent ${YYWebViewManager.getConfig().userAgent}"
            }
        }
        MXWebViewLogger.info("userAgent = " + settings?.userAgentString)
        // The listener field is read at download time, so setDownloadRequestListener works before
        // or after this call, and with none set the download is ignored.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            downloadRequestListener?.onDownloadRequest(
                DownloadRequestParams(
                    url,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength
                )
            )
        }
        // Bridges from the config are added after JavaScript is enabled; calling this method again
        // adds them again, replacing entries that have the same names.
        YYWebViewManager.getConfig().jsBridges?.forEach { addJsBridge(it) }
        requestFocus()
    }

    override fun loadUrl(url: String) {
        MXWebViewLogger.info("loadUrl, url = $url")
        super.loadUrl(url)
    }

    override val identifier: String
        get() = hashCode().toString()

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        scrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }

    override fun reload() {
        MXWebViewLogger.info("MXWebView reload()")
        super.reload()
    }

    /**
     * One handler serves as both long-click and touch listener; passing null clears both,
     * including any touch listener set elsewhere.
     */
    fun setWebViewLongPressListener(listener: WebViewLongPressListener?) {
        if (listener != null) {
            val longPressHandler = YYWebViewLongPressHandler(
                this,
                listener
            )
            setOnLongClickListener(longPressHandler)
            setOnTouchListener(longPressHandler)
        } else {
            setOnLongClickListener(null)
            setOnTouchListener(null)
        }

    }

    //处理页面内跳转，包括HTTP和内部跳转
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        // The URL interceptor is asked first and even after destroy; only if it declines are the
        // bridges tried, and those only while active.
        if (urlInterceptor != null) {
            val intercept = urlInterceptor!!.shouldOverrideUrlLoading(url)
            if (intercept) {
                return true
            }
        }
        if (isActive()) {
            for ((_, v) in jsBridges.entries) {
                if (v.shouldOverrideUrlLoading(url)) {
                    return true
                }
            }
        }
        return false
    }
}
