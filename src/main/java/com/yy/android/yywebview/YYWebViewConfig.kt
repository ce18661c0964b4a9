package com.yy.android.yywebview

import com.yy.android.yywebview.jsbridge.IYYJSBridge

class YYWebViewConfig {
    var isJsDebugEnabled = false

    var isLogEnabled = false

    /**
     * MXWebViewLogger uses this flag, not isLogEnabled, to turn logging on.
     */
    var isFloatingWindowEnabled = false

    /**
     * User Agent
     */
    var userAgent: String? = null

    /** Replace the WebView's own user agent instead of appending to it. */
    var isUserAgentOverride = false

    /** Proceed past SSL errors instead of failing the page. */
    var isIgnoreSslError = false

    /**
     * 日志TAG Name
     */
    var logTag = "MXWebView"

    var isCacheEnabled = false
    var jsBridges: ArrayList<out IYYJSBridge>? = null
}
