/*
 * Hosts a web app page in an activity, driven by the YYHybridLaunchParams found in the intent
 * extra "launchParams". onCreate reads the params and finishes when they are missing or have an
 * empty url. onPostCreate applies them to the navigation bar, placeholder, error page and refresh
 * layout, then initialises the web view, and setWebView attaches the JS bridge and loads the url.
 * Lifecycle, title-click, pull-to-refresh and back events are sent to the page as YYJSBMsg
 * requests through the shared jsBridge. pageStartTime carries load timing from onCreate through
 * setWebView to the first onPageFinished.
 */
package com.yy.android.webapp.container.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yy.android.library.kit.util.FastClickJudge
import com.yy.android.library.kit.util.HardwareUtils
import com.yy.android.library.kit.util.ScreenUtil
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

abstract class YYWebAppActivity : YYBaseWebViewActivity(), IYYWebAppContainer {
    /**
     * Runs at the end of every onCreate, including the branches that have already called finish().
     */
    abstract fun doAfterView()
    override var launchParams: YYHybridLaunchParams? = null
    override val jsBridge = YYJSBridge()
    /**
     * Holds a timestamp while a timing log is pending; it is set to -1 once the first page finish
     * has been logged.
     */
    private var pageStartTime: Long = 0
    /**
     * 返回数据，会在onRestart时回调给调用的web页面
     */
    private var pendingData: Any? = null

    /**
     * 根据HybridLaunchParams的内容设置界面
     */
    private fun applyLaunchParams(params: YYHybridLaunchParams) {
        // The placeholder image acts as a back button and is shown only for the custom navigation
        // style, where the nav bar is hidden.
        placeholderImage?.setOnClickListener { onBackPressed() }
        placeholderImage?.visibility = if (params.isNavigationStyleCustom()) View.VISIBLE else View.GONE
        errorPage?.refreshButton?.setOnClickListener {
            // Repeated fast taps are ignored, so one tap cannot start several reloads.
            if (FastClickJudge.isFastClick()) return@setOnClickListener
            if (HardwareUtils.isNetworkAvailable(this)) {
                reload()
            } else {
                T.showShort(getString(R.string.mxwa_check_network))
            }

        }
        // With a white text style the back icon and title are white; otherwise they use the dark
        // back icon and the nav title color resource.
        if (params.isNavigationBarTextStyleWhite()){
            navBar?.backButton?.setImageResource(R.drawable.style_common_back_white)
            navBar?.titleView ?.setTextColor(Color.WHITE)
        }else{
            navBar?.backButton?.setImageResource(R.drawable.style_common_back)
            navBar?.titleView ?.setTextColor(ContextCompat.getColor(this , R.color.mxwa_nav_title_color))
        }
        navBar?.backButton?.setOnClickListener { onBackPressed() }
        navBar?.titleView?.text = params.navigationBarTitleText
        if (params.isNavigationStyleCustom()) navBar?.hide()
        else navBar?.show()
        // 处理标题点击事件
        navBar?.titleView?.setOnClickListener {
            webView ?: return@setOnClickListener
            val msg = YYJSBMsg.createRequest(webView!! , "titleClick")
            nativeCallJS(msg)
        }
        // 设置导航条颜色
        if(!TextUtils.isEmpty(params.navigationBarBackgroundColor)){
            // Color.parseColor throws on a malformed string such as "#12", so the bar keeps its
            // current color instead of crashing the activity.
            val color: Int? = try {
                Color.parseColor(params.navigationBarBackgroundColor)
            }catch (e : Exception){
                null
            }
            if (color != null) {
                navBar?.setBarColor(color)
            }
        }
        // Both flags follow enablePullDownRefresh, so a false value turns off the layout and its
        // pull gesture.
        refreshLayout?.setEnabled(params.enablePullDownRefresh)
        refreshLayout?.setEnableRefresh(params.enablePullDownRefresh)
        // 下拉刷新，回调js
        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            // The refresh gesture only notifies JS with "pullDownRefresh"; nothing here ends the
            // refresh animation.
            webView ?: return@OnRefreshListener
            val msg = YYJSBMsg.createRequest(webView!! , "pullDownRefresh")
            nativeCallJS(msg)
        })
        // 强制隐藏返回按钮
        if (params._forceHideBack) {
            placeholderImage?.visibility = View.GONE
            navBar?.backButton?.visibility = View.INVISIBLE
        }
    }

    /** A page opened from an outside link (launch param _outUrl). */
    private fun isExternalPage(): Boolean = launchParams?._outUrl == true

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)
        // Clears a previous error page each time a page begins loading, for example after a reload
        // from the refresh button.
        errorPage?.hide()
    }

    override fun onPageFinished(url: String?) {
        // 注入UMD JS，外链页面不需要
        if (webView != null && !isExternalPage()) {
            // External pages do not get the UMD script injected.
            jsBridge.injectUMDJavaScript()
        }
        // 打点
        if (pageStartTime > 0) {
            YYWALogger.logInfo("loadUrl ---  load html cost time = ${System.currentTimeMillis() - pageStartTime}ms")
            pageStartTime = -1
        }
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(errorCode, description, failingUrl)
        errorPage?.show()
    }

    /**
     * Progress updates are ignored.
     */
    override fun onProgressChanged(progress: Int) {}

    override fun onReceivedTitle(title: String?) {
        // The page title is used only when the launch params gave no title and the page is not
        // external.
        if (launchParams?.navigationBarTitleText == null && !isExternalPage()) {
            navBar?.titleView?.text = title
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Taken before super.onCreate so that setWebView can log how long setup took.
        pageStartTime = System.currentTimeMillis()
        val l = intent.getParcelableExtra<YYHybridLaunchParams>("launchParams")
        launchParams = l
        if (l != null) {
            if(!TextUtils.isEmpty(l.url)) {
                val isDarkFont = !l.isNavigationBarTextStyleWhite()
                // The status bar is configured before super.onCreate, with dark icons unless the
                // text style is white.
                ScreenUtil.setTransparentStatusBar(this, false, isDarkFont)
                super.onCreate(savedInstanceState)
            }else{
                super.onCreate(savedInstanceState)
                // super.onCreate must still run before finish(), because Android requires it to be
                // called.
                finish()
            }
        } else {
            super.onCreate(savedInstanceState)
            finish()
        }
        doAfterView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bridge is torn down after the base destroy.
        jsBridge.destroy()
    }

    /**
     * 调用js
     */
    @JvmOverloads
    fun nativeCallJS(msg: YYJSBMsg, callback: ValueCallback<YYJSBMsg>? = null) {
        // Thanks to @JvmOverloads, Java callers also get a one-argument overload with no callback.
        jsBridge.nativeCallJS(msg, callback)
    }

    /**
     * 初始化webView
     */
    override fun setWebView(webView: IYYWebView) {
        // The bridge is given the launch params before it is attached and before any url loads.
        jsBridge.prepareParams(launchParams)
        webView.addJsBridge(jsBridge)
        webView.setExtraRequestInterceptor(YYOfflineRequestInterceptor(this, webView))
        // Logs the time from onCreate to here, then resets the timestamp so that onPageFinished
        // measures only the HTML load.
        YYWALogger.logInfo("loadUrl ---  initWebView cost time = ${System.currentTimeMillis() - pageStartTime}ms")
        pageStartTime = System.currentTimeMillis()
        // Nothing is loaded when the params or their url are null.
        launchParams?.url?.let { loadUrl(it) }
    }

    override fun setResultData(data: Any?) {
        // The data is held until the next onRestart, which sends it to the page once.
        pendingData = data
    }

    override fun onBackPressed() {
        // Branches are checked in order and the first match wins, so child activities, missing
        // params or web view, and external pages always close without asking JS.
        when {
            // 若是子Activity直接推出页面
            isChild -> {
                super.onBackPressed()
            }
            launchParams == null -> super.onBackPressed()
            webView == null -> super.onBackPressed()
            isExternalPage() -> super.onBackPressed()
            // 拦截返回，由js决定是否退出
            launchParams!!.interceptBack -> nativeCallJS(YYJSBMsg.createRequest(webView!!, "back"), object : ValueCallback<YYJSBMsg> {
                override fun onResult(value: YYJSBMsg) {
                    val prevent = try {
                        value.getParsedParamsMap()["prevent"] as Boolean
                    }catch (e : Exception){
                        e.printStackTrace()
                        false
                    }
                    if (!prevent) {
                        // The label reaches the Activity's onBackPressed from inside the anonymous
                        // callback.
                        super@YYWebAppActivity.onBackPressed()
                    }
                }
            })
            // 自定义back按钮行为 用户记录历史返回
            launchParams!!.isBackBehaviorBack() -> when {
                // Goes back through the web history while there is any, then closes the activity.
                webView?.canGoBack() == true -> webView?.goBack()
                else -> super.onBackPressed()
            }
            // 其他情况直接推出页面
            else -> super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // `== false` excludes both null launch params and external pages.
        if (launchParams?._outUrl == false && webView != null) {
            // Any exception while building or sending the message is swallowed.
            kotlin.runCatching {
                val data = ArrayMap<String, Any?>().apply {
                    put("viewId", jsBridge.viewId)
                }
                val msg = YYJSBMsg.createRequest(webView!!, "pagePause", data)
                nativeCallJS(msg)
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs in onPostCreate, after the content views exist, so the view slots can be
        // resolved.
        launchParams?.let { applyLaunchParams(it) }
        initWebView()
    }

    override fun onRestart() {
        super.onRestart()
        if (launchParams?._outUrl == false && webView != null) {
            kotlin.runCatching {
                val data = ArrayMap<String, Any?>().apply {
                    put("viewId", jsBridge.viewId)
                    // The result is read and then cleared, so each value reaches the page at most
                    // once; "data" is null when nothing was set.
                    val result = pendingData
                    pendingData = null
                    put("data", result)
                }
                val msg = YYJSBMsg.createRequest(webView!! , "pageResume", data)
                nativeCallJS(msg)
            }

        }
    }


}
