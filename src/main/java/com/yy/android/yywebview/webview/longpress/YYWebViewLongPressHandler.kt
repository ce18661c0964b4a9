/*
 * Reports long presses on a YYWebView together with the point where the touch began. onTouch has
 * to be registered alongside onLongClick, because it records the ACTION_DOWN coordinates that
 * onLongClick later pairs with the WebView's hit-test type and extra.
 */
package com.yy.android.yywebview.webview.longpress

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

import com.yy.android.yywebview.util.MXWebViewLogger
import com.yy.android.yywebview.webview.YYWebView

/**
 * 处理系统 WebView 长按点击后，能否获取 url 的逻辑
 */
class YYWebViewLongPressHandler : View.OnLongClickListener, View.OnTouchListener {

    private val webView: YYWebView
    private val listener: WebViewLongPressListener

    /**
     * View-local coordinates of the last ACTION_DOWN, which stay at 0 until the first touch.
     */
    private var downX = 0f
    private var downY = 0f

    constructor(webView: YYWebView, listener: WebViewLongPressListener) {
        this.webView = webView
        this.listener = listener
    }

    override fun onLongClick(v: View?): Boolean {
        val hitTestResult = webView.hitTestResult
        // A press is ignored when the hit test has no extra, such as a link or image URL.
        if (hitTestResult != null && !TextUtils.isEmpty(hitTestResult.extra)) {
            MXWebViewLogger.debug(
                "WebView onLongClick, hit type = "
                        + hitTestResult.type + " hit extra = " + hitTestResult.extra
            )
            listener.onLongPress(downX.toInt(), downY.toInt(), hitTestResult.type, hitTestResult.extra)
        }
        // The long click is never consumed, so the WebView's default handling still runs.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            this.downX = event.x
            this.downY = event.y
        }
        // Touches are never consumed, so the WebView still scrolls and clicks normally.
        return false
    }


}
