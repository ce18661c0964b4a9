/*
 * Hosts a hybrid web page in a fragment. doAfterView reads the "launchParams" parcelable, wires
 * the error page's retry button, pull-down refresh and back placeholder, and then calls
 * initWebView. Once setWebView receives a web view, it attaches the JS bridge and the offline
 * request interceptor. It loads the URL right away unless lazy loading is set, in which case
 * onResume loads it. The pageLoaded, isPageLoading and loadStartTime fields are shared by the page
 * callbacks, where they gate bridge script injection, the two timing logs and the
 * pageResume/pagePause messages.
 */
package com.yy.android.webapp.container.ui

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yy.android.library.kit.util.FastClickJudge
import com.yy.android.library.kit.util.HardwareUtils
import com.yy.android.library.kit.util.toast.T
import com.yy.android.library.kit.util.callback.ValueCallback
import com.yy.android.webapp.R
import com.yy.android.webapp.container.IYYWebAppContainer
import com.yy.android.webapp.container.YYHybridLaunchParams
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.webapp.offline.YYOfflineRequestInterceptor
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.yywebview.webview.IYYWebView
import kotlin.jvm.JvmOverloads

abstract class YYWebAppFragment : YYBaseWebViewFragment(), IYYWebAppContainer {

    /**
     * Stays null when no "launchParams" argument was supplied, and then no URL is loaded and no
     * resume or pause message is sent.
     */
    private var hybridLaunchParams: YYHybridLaunchParams? = null

    override val launchParams: YYHybridLaunchParams?
        get() = hybridLaunchParams

    override val jsBridge = YYJSBridge()

    /**
     * Start of the current timing span in milliseconds; onPageFinished sets it to -1 so the html
     * load time is logged once per span.
     */
    private var loadStartTime: Long = 0L

    /**
     * Copied from _lazyLoad; when true the URL is loaded in onResume instead of setWebView.
     */
    private var lazyLoaded = false

    /**
     * Set by onPageFinished and cleared in onCreateView; it blocks a second loadUrl and gates the
     * pageResume/pagePause messages.
     */
    private var pageLoaded = false

    private var isPageLoading = false

    override fun setResultData(data: Any?) {

    }

    /**
     * The fields are filled before initWebView, because setWebView reads hybridLaunchParams and
     * lazyLoaded when deciding whether to load.
     */
    override fun doAfterView() {
        hybridLaunchParams = arguments?.getParcelable("launchParams")
        hybridLaunchParams?.let {
            lazyLoaded = it._lazyLoad
        }
        hybridLaunchParams?.let {
            applyLaunchParams(it)
        }
        initWebView()
    }

    private fun applyLaunchParams(launchParams: YYHybridLaunchParams) {
        // Rapid repeated taps are ignored, and a reload happens only while the network is
        // connected; otherwise a toast asks the user to check the network.
        errorPage?.refreshButton?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!FastClickJudge.isFastClick()) {
                            if (HardwareUtils.isNetworkConnected(requireActivity())) {
                                reload()
                            } else {
                                T.showShort(getString(R.string.mxwa_check_network))
                            }
                        }
                    }
                })
        // A refresh sends "pullDownRefresh" to the page instead of reloading, and does nothing
        // while webView is null.
        refreshLayout?.setEnabled(launchParams.enablePullDownRefresh)
        refreshLayout?.setEnableRefresh(launchParams.enablePullDownRefresh)
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                if (webView != null) {
                    callJS(YYJSBMsg.createRequest(webView!!, "pullDownRefresh"))
                }
            }
        })
        if (launchParams._forceHideBack) {
            placeholderImage?.visibility = View.GONE
        }
    }

    /**
     * With a null callback, the message goes to the bridge with no reply handler.
     */
    @JvmOverloads
    fun callJS(msg: YYJSBMsg, callback: ValueCallback<YYJSBMsg>? = null) {
        jsBridge.nativeCallJS(msg, callback)
    }

    override fun setWebView(webView: IYYWebView) {
        // The bridge gets the launch params before it is attached, and the log reports the time
        // since onCreateView as web view setup cost.
        jsBridge.prepareParams(hybridLaunchParams)
        webView.addJsBridge(jsBridge)
        webView.setExtraRequestInterceptor(YYOfflineRequestInterceptor(this, webView))
        YYWALogger.logInfo("loadUrl ---  initWebView cost time = " + (System.currentTimeMillis() - loadStartTime) + "ms")
        // Restarts the timer so that onPageFinished measures the html load from here.
        loadStartTime = System.currentTimeMillis()
        if (!lazyLoaded && !pageLoaded) {
            hybridLaunchParams?.url?.let { loadUrl(it) }
        }
    }

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)
        // A new page start hides any error page left from an earlier failure.
        errorPage?.hide()
    }

    override fun onPageFinished(url: String?) {
        // Injection is skipped while the last reported progress is below 100.
        if (webView != null && !isPageLoading) {
            jsBridge.injectUMDJavaScript()
        }
        // For example, a timer reset at 1000 and a finish at 1450 log 450ms; the -1 then blocks
        // logging on later finishes.
        if (loadStartTime > 0) {
            YYWALogger.logInfo("loadUrl ---  load html cost time = " + (System.currentTimeMillis() - loadStartTime) + "ms")
            loadStartTime = -1
        }
        pageLoaded = true
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(errorCode, description, failingUrl)
        errorPage?.show()
    }

    override fun onReceivedTitle(title: String?) {
    }

    override fun onProgressChanged(progress: Int) {
        isPageLoading = progress < 100
    }

    private var viewCache: HashMap<Any, Any>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset for each new view, so the page loads again and timing starts from view creation.
        pageLoaded = false
        loadStartTime = System.currentTimeMillis()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        jsBridge.destroy()
        webView?.destroy()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
        YYWALogger.logInfo("MXHybridFragment onFragmentShow")
        // A lazy page loads on its first resume, and pageLoaded stops a reload on later resumes.
        if (lazyLoaded && !pageLoaded) {
            hybridLaunchParams?.url?.let {
                loadUrl(it)
            }
        }
        // Sent only when _outUrl is false and the page has finished loading. Any failure,
        // including a null webView hitting the !!, is swallowed.
        if (hybridLaunchParams?._outUrl == false && pageLoaded) {
            try {
                val data = ArrayMap<String, Any>()
                data["viewId"] = jsBridge.viewId
                callJS(YYJSBMsg.createRequest(webView!!, "pageResume", data))
            } catch (t: Throwable) {

            }
        }
    }

    override fun onPause() {
        super.onPause()
        YYWALogger.logInfo("MXHybridFragment onFragmentHide")
        // Same conditions as pageResume, plus a non-null web view; any failure is swallowed.
        if (hybridLaunchParams?._outUrl == false && pageLoaded && webView != null) {
            try {
                val data = ArrayMap<String, Any>()
                data["viewId"] = jsBridge.viewId
                callJS(YYJSBMsg.createRequest(webView!!, "pagePause", data))
            } catch (t: Throwable) {
            }
        }
    }
}
