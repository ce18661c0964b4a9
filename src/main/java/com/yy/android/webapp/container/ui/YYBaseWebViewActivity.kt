/*
 * Base activity that hosts a web view from the container interface; subclasses supply layoutResId
 * and the webView property. The web view calls back into this activity: onPageStarted and
 * onReceivedError keep a load-error flag, showCustomView and hideCustomView run a black
 * full-screen overlay for page content such as video, and onShowFileChooser starts a picker whose
 * result comes back through onActivityResult. The lifecycle methods forward pause and resume to
 * the web view and destroy it in onDestroy. Subclasses that override the @CallSuper hooks must
 * call super, or the error flag stops updating.
 */
package com.yy.android.webapp.container.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity

import com.yy.android.yywebview.container.IYYWebViewContainer
import com.yy.android.yywebview.util.YYWebViewSimpleDownloadHelper
import com.yy.android.yywebview.util.YYWebViewSimpleFileChooseHelper
import com.yy.android.yywebview.util.YYWebViewUtils
import com.yy.android.yywebview.webview.download.DownloadRequestListener

abstract class YYBaseWebViewActivity : AppCompatActivity(), IYYWebViewContainer {
    private var fileChooseHelper: YYWebViewSimpleFileChooseHelper? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customViewContainer: FrameLayout? = null
    /**
     * Cleared at each page start and set on any error, so hasLoadError reflects only the most
     * recent load.
     */
    private var loadError = false

    abstract val layoutResId: Int

    @CallSuper
    override fun onPageStarted(url: String?) {
        loadError = false
    }

    @CallSuper
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        loadError = true
    }

    /**
     * webView may be null, so every call is null-guarded. setWebView only runs with a
     * non-null view.
     */
    @CallSuper
    open fun initWebView() {
        val webView = this.webView
        webView?.setWebViewCallback(this)
        webView?.setVerticalScrollBarEnabled(false)
        webView?.setHorizontalScrollBarEnabled(false)
        // Each download request gets its own helper built from that request's URL, content
        // disposition and MIME type.
        webView?.setDownloadRequestListener(DownloadRequestListener {
            val dlHelper = YYWebViewSimpleDownloadHelper(
                this@YYBaseWebViewActivity,
                it.url,
                it.contentDisposition,
                it.mimetype
            )
            dlHelper.download()
        })
        if (webView != null) {
            setWebView(webView)
        }
    }

    /**
     * A custom view counts as showing exactly while its callback is stored; hideCustomView clears
     * the callback.
     */
    open val isCustomViewShowing: Boolean
        get() = customViewCallback != null

    open val hasLoadError: Boolean
        get() = loadError

    open fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    open fun reload() {
        webView?.reload()
    }

    open fun findContentView(): View? {
        return window?.decorView?.findViewById(android.R.id.content)
    }

    /**
     * Each step is null-guarded, so a call with no custom view showing only clears the fullscreen
     * flag. The callback is told the view is hidden before its reference is dropped.
     */
    override fun hideCustomView() {
        customViewContainer?.removeAllViews()
        customViewContainer?.visibility = View.GONE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // The helper is created once and then reused, so onActivityResult reaches the same
        // instance that opened the chooser.
        if (fileChooseHelper == null) {
            fileChooseHelper = YYWebViewSimpleFileChooseHelper(this)
        }
        fileChooseHelper?.openFileChooser(filePathCallback, fileChooserParams)
        // Returning true tells the WebChromeClient caller that this container handles the chooser
        // and will deliver the result to filePathCallback.
        return true
    }

    override fun getUrl(): String? {
        return webView?.getUrl()
    }

    protected override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    protected override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * The web view is destroyed after super.onDestroy, so the method only ends once the activity
     * teardown has run.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        YYWebViewUtils.destroy(webView)
    }

    override fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Hiding first means a previous custom view's callback gets onCustomViewHidden before a
        // new one replaces it.
        hideCustomView()
        if (view == null || callback == null) return
        val contentView = findContentView()
        // If the content view is not a ViewGroup, nothing is shown and the callback is not stored,
        // so isCustomViewShowing stays false.
        if (contentView is ViewGroup) {
            // Drop a container left over from an earlier custom view
            runCatching {
                customViewContainer?.let {
                    contentView.removeView(it)
                }
            }
            // A new black overlay is added each time; -1 by -1 is MATCH_PARENT in both directions,
            // so it covers the whole content area.
            customViewContainer = FrameLayout(this).also {
                contentView.addView(it, ViewGroup.LayoutParams(-1, -1))
                it.setBackgroundColor(Color.BLACK)
            }
            customViewContainer?.removeAllViews()
            customViewContainer?.addView(view, FrameLayout.LayoutParams(-1, -1))
            customViewCallback = callback
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fileChooseHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first closes a showing custom view; only when none is showing does normal back
        // handling run.
        if (customViewCallback != null) {
            hideCustomView()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutResId of 0 or less skips setContentView, leaving the subclass to set its own
        // content.
        if (layoutResId > 0) {
            setContentView(layoutResId)
        }
    }
}
