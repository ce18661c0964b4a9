/*
 * Warms up web content by loading a configured URL in a hidden FFWebView once the main thread goes
 * idle, then discarding the view when the page finishes. prefetch reads the URL from stored system
 * config on an IO thread, then on the main thread stores the container and URL and registers
 * itself as an idle handler. queueIdle creates the view, attaches it behind the container's other
 * children and starts loading, and onPageFinished releases everything. The three nullable fields
 * carry state between these steps and releaseWebView resets them.
 */
package club.daltelio.ui.web

import android.app.Activity
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.ui.login.model.Config

import com.blankj.utilcode.util.AppUtils
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.rxjava.ValueObserver

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 预加载WebView
 */
class WebPreFetcher(private val mActivity: Activity) : WebViewClient(), MessageQueue.IdleHandler {
    /**
     * Set between prefetch and page finish; queueIdle proceeds only when container and URL are
     * both present.
     */
    private var webView: FFWebView? = null
    private var container: ViewGroup? = null
    private var prefetchUrl: String? = null

    /**
     * Teardown errors are swallowed, so the fields below are cleared whether or not it succeeds.
     */
    private fun releaseWebView() {
        webView?.run {
            try {
                container?.removeView(this)
                stopLoading()
                settings.javaScriptEnabled = false
                clearHistory()
                clearView()
                destroy()
                removeAllViews()
            } catch (e: Throwable) {
            }
        }
        webView = null
        container = null
        prefetchUrl = null
    }

    private fun createPrefetchUrlObservable(): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            val systemConfig = JSON.fromJson(
                PreferenceStorageUtils.getInstance().systemConfig,
                Config::class.java
            )
            var prefetchUrl = ""
            if (systemConfig != null && systemConfig.prefetchUrl != null) {
                prefetchUrl = systemConfig.prefetchUrl!!
            }
            // A timestamp is appended only when the URL has no query string, e.g. a/b becomes
            // a/b?t=<current millis>; a URL with ? is kept as is, and a missing config yields an
            // empty string.
            prefetchUrl = if (!TextUtils.isEmpty(prefetchUrl) && !prefetchUrl.contains("?")) {
                "$prefetchUrl?t=${System.currentTimeMillis()}"
            } else prefetchUrl
            emitter.onNext(prefetchUrl)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * An empty URL registers nothing; calling again before the idle handler runs overwrites the
     * stored container and URL.
     */
    fun prefetch(container: ViewGroup) {
        createPrefetchUrlObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ValueObserver<String>() {
                override fun doOnNext(url: String?) {
                    if (!TextUtils.isEmpty(url)) {
                        this@WebPreFetcher.container = container
                        prefetchUrl = url
                        Looper.myQueue().addIdleHandler(this@WebPreFetcher)
                    }
                }
            })
    }

    /**
     * The first finished page releases the view, so the content is only loaded and never kept on
     * screen.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        if (AppUtils.isAppDebug()) {
            Log.w("WebPreFetcher", "onPageFinished")
        }
        releaseWebView()
    }

    override fun shouldInterceptRequest(
        webview: WebView?,
        request: String?
    ): WebResourceResponse? {
        // Logs only when AppUtils.isAppDebug() is true. The request always passes through unchanged.
        if (AppUtils.isAppDebug()) {
            Log.d("WebPreFetcher", "src url = $request")
        }
        return super.shouldInterceptRequest(webview, request)
    }

    override fun queueIdle(): Boolean {
        if (container != null && !TextUtils.isEmpty(prefetchUrl)) {
            try {
                webView = FFWebView(mActivity)
                webView!!.webViewClient = this
                webView!!.webChromeClient = WebChromeClient()
                // -1 is MATCH_PARENT for both dimensions; index 0 places the view below existing
                // children.
                container!!.addView(webView, 0, ViewGroup.LayoutParams(-1, -1))
                webView!!.loadUrl(prefetchUrl!!)
            } catch (e: Exception) {
            }
        }
        // Returning false removes the idle handler, so it runs once per registration.
        return false
    }
}
