/*
 * Fragment version of the web view container base class: it inflates layoutResId in onCreateView,
 * calls the subclass's doAfterView from onActivityCreated, and destroys the web view in
 * onDestroyView, because the fragment can outlive its view. Load-error tracking, the file chooser
 * and the custom-view overlay follow the activity version. The differences are these. The overlay
 * is attached to the fragment's own root view rather than the window content and does not set
 * fullscreen. It is made clickable so touches do not reach the page beneath. Downloads start only
 * while the fragment is attached to an activity.
 */
package com.yy.android.webapp.container.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

import com.yy.android.yywebview.container.IYYWebViewContainer
import com.yy.android.yywebview.util.YYWebViewSimpleDownloadHelper
import com.yy.android.yywebview.util.YYWebViewSimpleFileChooseHelper
import com.yy.android.yywebview.util.YYWebViewUtils
import com.yy.android.yywebview.webview.download.DownloadRequestListener

abstract class YYBaseWebViewFragment : Fragment(), IYYWebViewContainer {
    private var fileChooseHelper: YYWebViewSimpleFileChooseHelper? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customViewContainer: FrameLayout? = null
    /**
     * Cleared at each page start and set on any error, so hasLoadError describes only the latest
     * load.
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

    open fun initWebView() {
        val webView = this.webView
        webView?.setWebViewCallback(this)
        webView?.setVerticalScrollBarEnabled(false)
        webView?.setHorizontalScrollBarEnabled(false)
        webView?.setDownloadRequestListener(DownloadRequestListener { downloadRequest ->
            activity?.let {
                val dlHelper =
                    YYWebViewSimpleDownloadHelper(
                        it,
                        downloadRequest.url,
                        downloadRequest.contentDisposition,
                        downloadRequest.mimetype
                    )
                dlHelper.download()
            }
        })
        if (webView != null) {
            setWebView(webView)
        }
    }

    open val hasLoadError: Boolean
        get() = loadError

    open fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    open fun reload() {
        webView?.reload()
    }

    override fun hideCustomView() {
        customViewContainer?.removeAllViews()
        customViewContainer?.visibility = View.GONE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        if (fileChooseHelper == null) {
            // Created once and kept, so the result in onActivityResult reaches the helper that
            // opened the chooser.
            fileChooseHelper = YYWebViewSimpleFileChooseHelper(this)
        }
        fileChooseHelper?.openFileChooser(filePathCallback, fileChooserParams)
        return true
    }

    override fun getUrl(): String? {
        return webView?.getUrl()
    }

    override fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        hideCustomView()
        // A null context means the fragment is not attached; without this return, requireContext
        // below would throw.
        if (context == null || view == null || callback == null) return
        val contentView = getRootView()
        // A root view that is not a ViewGroup leaves nothing shown and no callback stored.
        if (contentView is ViewGroup) {
            // Drop a container left over from an earlier custom view
            runCatching {
                customViewContainer?.let {
                    contentView.removeView(it)
                }
            }
            customViewContainer = FrameLayout(requireContext()).also {
                // Being clickable makes the overlay consume touches, so taps do not fall through
                // to the web page under it.
                it.isClickable = true
                contentView.addView(it, ViewGroup.LayoutParams(-1, -1))
                it.setBackgroundColor(Color.BLACK)
            }
            customViewContainer?.removeAllViews()
            customViewContainer?.addView(view, FrameLayout.LayoutParams(-1, -1))
            customViewCallback = callback
        }
    }

    /**
     * doAfterView runs only once both the view and the host activity exist, so subclasses can use
     * either there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        doAfterView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fileChooseHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Unlike the activity version, layoutResId is not checked, so it must be a valid layout;
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * The web view is destroyed with the view, and clearCachedViews runs after it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        YYWebViewUtils.destroy(webView)
        clearCachedViews()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    abstract fun doAfterView()

    open fun getRootView(): View? {
        return view
    }

    private var cachedViews: HashMap<*, *>? = null

    /**
     * Clears cachedViews if it has been set; it does nothing while the map is null.
     */
    open fun clearCachedViews() {
        run {
            cachedViews?.clear()
        }
    }
}
