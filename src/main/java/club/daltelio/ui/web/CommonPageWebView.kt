/*
 * Wraps a WebView placed in a swipe-refresh layout and keeps it in step with a
 * DetailPageContract.View screen. The init block creates the view through FFWebViewManager and
 * adds it to the refresh layout. It then installs the page client, chrome client, JS bridge and
 * touch listeners in that order. Navigations the client lets through are stored in currentUrl, and
 * loadCurrentUrl reloads that address for pull-to-refresh, the error reload button and the
 * bridge's reload request. Query parameters on each starting page decide pull-to-refresh and title
 * visibility, while progress, errors and bridge calls switch between the loading, error and
 * content views.
 */
package club.daltelio.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import club.daltelio.R
import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.widget.BaseSwipeRefreshLayout
import club.daltelio.ui.web.contract.DetailPageContract
import club.daltelio.ui.web.model.PageInfoDate
import club.daltelio.ui.web.module.UploadImageFromCameraModule
import club.daltelio.widget.CustomTitleLinearLayout
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The container must already hold the refresh layout, progress bar, error view, reload button and
 * title layout, because the non-null asserts on the lookups throw during construction if any is
 * absent. baseView is also cast to BaseActivity when the bridge is set up.
 */
class CommonPageWebView(private val container: ViewGroup, baseView: DetailPageContract.View) {

    private val detailView: DetailPageContract.View = baseView

    /**
     * Reload target for loadCurrentUrl, set by loadUrl and by navigations the client leaves to the
     * WebView; HTTP errors are toasted only when the failing request matches it.
     */
    private var currentUrl: String? = null
    private var webView: FFWebView?

    private var isRefreshEnabled: Boolean = false
    /**
     * Becomes true on the first touch and is never reset here; while it is false, an overridden
     * navigation away from an address containing the amp path sets isCustomScheme.
     */
    private var isTouched: Boolean = false

    /**
     * Cleared at each page start and set on a load error; while it is set, the title bar stays
     * visible even in fullscreen.
     */
    private var ampMode: Boolean = false
    /**
     * Taken from the fullscreen query parameter of the last hierarchical page address; only the
     * value "1" turns it on.
     */
    private var fullscreen: Boolean = false
    private var isCustomScheme: Boolean = false

    private val context: Context = container.context
    /**
     * Kept so the chrome client and the bridge can reach the client's slow-load toast and page
     * start timer.
     */
    private var webViewClient: FFWebViewClient? = null

    private val mSwipeRefreshLayout =
        container.findViewById<BaseSwipeRefreshLayout>(R.id.ly_webview)!!
    private val loadingView = container.findViewById<ProgressBar>(R.id.ly_loading_progress)!!
    private val errorView = container.findViewById<View>(R.id.detail_page_v_error)!!
    private val reloadBtn = container.findViewById<Button>(R.id.network_error_btn_reload)!!
    private val titleLayout = container.findViewById<CustomTitleLinearLayout>(R.id.ctl_title)!!

    init {

        // create and add WebView
        webView = FFWebViewManager.createWebView(detailView)
        // Only the stored flag exposed by isRefreshEnabled; whether the gesture actually works is
        // set by updatePullRefresh.
        isRefreshEnabled = true
        webView?.run {
            setVerticalScrollBarEnabled(false)
            setHorizontalScrollBarEnabled(false)
            // Returning true consumes long presses so the WebView does not act on them.
            setOnLongClickListener(View.OnLongClickListener {
                true
            })
        }
        webView?.let { view ->
            mSwipeRefreshLayout.run {
                addView(view)
                // setupTouchListeners sets an identical listener again, replacing this one.
                setOnRefreshListener { loadCurrentUrl() }
            }
            webView?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }

        // The client field set by the first step is read by the chrome client and bridge callbacks
        // only when those callbacks fire.
        setupWebViewClient()
        setupChromeClient()
        setupJsInterface()
        setupTouchListeners()
    }

    private fun setupWebViewClient() {
        val client = object : FFWebViewClient(context, webView) {

            // Clears ampMode and recomputes pull-refresh and fullscreen from the new address
            // before updating the title, so a page that loads after an error can go fullscreen
            // again. Example: ...?fullscreen=1&pullrefresh=1 enables the refresh gesture and hides
            // the title bar.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ampMode = false
                detailView.setShareUrl(url)
                updatePullRefresh(Uri.parse(url))
                updateFullscreen(Uri.parse(url))
                updateTitleVisibility()
                showLoading()

                super.onPageStarted(view, url, favicon)
                if (context is CommonWebPageActivity) {
                    context.logMilestone("before pageStart")
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The white background replaces any wvbgc colour applied in loadCurrentUrl once
                // the page has loaded.
                this@CommonPageWebView.webView?.setBackgroundColor(Color.WHITE)

                if (context is CommonWebPageActivity) {
                    context.logMilestone("loadUrl")
                }
                updateTitleVisibility()
                injectVConsole()
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only failures of the main address are toasted, so subresource errors stay
                // silent; the request URL accessor needs API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null && request.url.toString() == currentUrl
                ) {
                    ToastUtils.showText("error code =${errorResponse?.statusCode}")
                }

            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A link with the same scheme, host and path as the shown page loads in place
                // without updating currentUrl, so a query-only change such as ?tab=2 is not kept
                // for reload.
                if (isSamePage(url)) {
                    return false
                }
                if (url != null && !url.startsWith("yy://")
                    || ((url?.contains("register_pageid") == true))
                ) {

                    isRefreshEnabled = true
                }
                // The base client decides which addresses it takes over; when it does, returning
                // true stops the WebView from loading them.
                if (super.shouldOverrideUrlLoading(view, url)) {

                    if (url != null && !isTouched && currentUrl != null && currentUrl?.contains("app.daltelio.club/amp/") == true) {
                        isCustomScheme = true
                    }
                    return true
                } else if (url?.contains("wish.com") == true || url?.contains("eaby") == true || url?.contains(
                        "amazon"
                    ) == true
                ) {
                    // Addresses containing any of three fixed substrings are opened outside
                    // through an ACTION_VIEW intent. A failure, such as no app handling the
                    // intent, is recorded, and the navigation is still consumed.
                    try {
                        // open the link in an external app
                        val i = Intent("android.intent.action.VIEW", Uri.parse(url))
                        context.startActivity(i)
                    } catch (ex: Throwable) {
                        Crashlytics.recordException(ex)
                    }
                    return true

                } else {
                    // Any other address becomes the reload target and loads in the WebView.
                    currentUrl = url
                    return false
                }
            }

            override fun onReceivedError(
                view: WebView, errorCode: Int, description: String,
                failingUrl: String
            ) {
                // Setting ampMode keeps the title bar visible over the error view even when the
                // page asked for fullscreen.
                ampMode = true
                super.onReceivedError(view, errorCode, description, failingUrl)
                showError()
                ToastUtils.showText("error code =$errorCode")
                updateTitleVisibility()
            }
        }
        webViewClient = client
        webView?.webViewClient = client
    }

    /**
     * Runs after every finished page, but only with debug enabled. It appends a script tag that
     * loads a remote console script and starts it with a dark theme.
     */
    private fun injectVConsole() {
        if(AppManager.isDebugEnabled()){
            val js = "var script = document.createElement('script');" +
                    "script.onload = function(){ var vConsole = new VConsole({ theme: 'dark' }); };" +
                    "script.src=\"https://unpkg.com/vconsole@latest/dist/vconsole.min.js\";" +
                    "document.body.appendChild(script);"
            webView?.evaluateJavascript(js, null)
        }
    }

    /**
     * Stops any load in progress, reloads currentUrl and starts the performance recorder, which
     * initOnce later stops; an empty or null currentUrl does nothing.
     */
    private fun loadCurrentUrl() {
        if (StringUtils.isEmpty(currentUrl)) {
            return
        }
        webView?.stopLoading()
        currentUrl?.let { webView?.loadUrl(it) }

        detailView.getPerformanceRecorder().start()
        try {
            // A wvbgc query parameter sets the colour shown until the page finishes, for example
            // wvbgc=%23000000 decodes to #000000 and paints black. An unparsable colour or an
            // opaque address throws here and is ignored.
            val wvbgc = Uri.parse(currentUrl).getQueryParameter("wvbgc")
            if (!TextUtils.isEmpty(wvbgc)) {
                val backgroundColor = Color.parseColor(wvbgc)
                webView?.setBackgroundColor(backgroundColor)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * add js interface for  webview
     */
    private fun setupJsInterface() {
        // Throws ClassCastException if the detail view is not a BaseActivity.
        val activity = detailView as BaseActivity
        val inter = object : JsInterfaceListener(activity, activity.getCallbackManager()) {

            override fun reloadOriginalUrl() {
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadCurrentUrl()
                }
            }

            // Lets page script drive the native progress bar.
            override fun onVisibilityChanged(visible: Boolean) {
                if (visible) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            // Like the upload callbacks after it, this runs the base handling and then forwards
            // the parameters and callback f to a detail view method, so that method can answer the
            // page.
            override fun uploadPicturesImage(params: String?, f: CallBackFunction?) {
                super.uploadPicturesImage(params, f)
                detailView.uploadPictureLegacy(params, f)
            }

            override fun uploadPhotoVideo(params: String?, f: CallBackFunction?) {
                super.uploadPhotoVideo(params, f)
                detailView.selectPictureLegacy(params, f)
            }

            override fun uploadAlbumVideo(params: String?, f: CallBackFunction?) {
                super.uploadAlbumVideo(params, f)
                detailView.takePicture(params, f)
            }

            override fun uploadImageOrVideo(params: String?, f: CallBackFunction?) {
                super.uploadImageOrVideo(params, f)
                detailView.uploadPicture(params, f)
            }

            override fun playVideo(params: String?, f: CallBackFunction?) {
                super.uploadImageOrVideo(params, f)
                detailView.selectPicture(params, f)
            }

            // Each request gets a new camera module, given the detail view, the raw parameters and
            // the callback.
            override fun uploadPhotoImage(params: String?, f: CallBackFunction?) {
                Log.e("H5555555555", "uploadPhotoImage")
                val uploadImageFromCameraModule = UploadImageFromCameraModule()
                uploadImageFromCameraModule.requestCamera(detailView, params, f)
            }

            // Reads icon, link and mid from the JSON parameters, each defaulting to an empty
            // string, and shows a single right-hand title icon; malformed JSON is only printed.
            // Example: {"icon":"a.png"} shows a.png with an empty link and mid.
            override fun showTitleRightIcon(params: String?, f: CallBackFunction?) {
                if (params == null) {
                    return
                }
                try {
                    val dataObject = JSONObject(params)
                    val iconUrl = dataObject.optString("icon", "")
                    val link = dataObject.optString("link", "")
                    val mid = dataObject.optString("mid", "")

                    detailView.setTitleRightIcon(true, iconUrl, link, mid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // The raw string goes to the detail view unparsed; a null string does nothing.
            override fun showTitleRightIcon2(params: String?, f: CallBackFunction?) {
                if (params == null) {
                    return
                }
                try {
                    detailView.showTitleRightIcons(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun requestClose() {
                if (webView == null) {
                    return
                }
                // Posting runs the back action on the WebView's thread after the current bridge
                // call has returned.
                webView?.post { goBack() }

            }

            private fun goBack() {

                detailView.goBack()
            }

            override fun furnitureResult(params: String?, f: CallBackFunction?) {
                super.furnitureResult(params, f)
                detailView.loadUrl(params ?: "")
            }

            override fun logUrlChanged(html: Array<String>) {
                super.logUrlChanged(html)
                // The first element is passed on as is and the second is parsed into PageInfoDate;
                // an array with fewer than two elements throws here.
                val json = Gson().fromJson(html[1], PageInfoDate::class.java)
                detailView.showPage(html[0], json)
            }

            // Marks the page as ready. It reveals the content, ends any refresh spinner, stops the
            // recorder started in loadCurrentUrl and hides the progress bar, then resets the
            // client's page start time.
            override fun initOnce() {
                super.initOnce()
                mSwipeRefreshLayout.visibility = View.VISIBLE
                mSwipeRefreshLayout.isRefreshing = false
                detailView.getPerformanceRecorder().stop()
                hideLoading()
                if (webViewClient == null || webView == null) {
                    return
                }
                webViewClient?.resetPageStartTime()
            }

            override fun onLoginSucceed() {
                detailView.hideProgress()
            }

            override fun requireId(id: String) {

                try {
                    // An id that is not an integer is recorded and the page id is left unchanged.
                    val index = id.toInt()
                    detailView.setPageId(index)
                } catch (e: Exception) {
                    Crashlytics.recordException(e)
                }

            }
        }
        webView?.setJsInterface(inter)
    }

    private fun isSamePage(url: String?): Boolean {
        val newUri = Uri.parse(url)

        val webViewUri = Uri.parse(webView?.url)

        return if (newUri != null
            && webViewUri != null
            && newUri.scheme == webViewUri.scheme
            && newUri.host == webViewUri.host
            && newUri.path == webViewUri.path
        ) {
            true
        } else {
            false
        }
    }

    /**
     * A null or opaque address keeps the current setting. Otherwise the gesture is on only when
     * pullrefresh is exactly "1", so a missing parameter turns it off.
     */
    private fun updatePullRefresh(uri: Uri?) {
        if (uri == null || !uri.isHierarchical) {
            return
        }
        if (uri.isOpaque) {
            return
        }

        val pullRefresh = uri.getQueryParameter("pullrefresh")
        mSwipeRefreshLayout.isEnabled = "1" == pullRefresh
    }

    private fun setupChromeClient() {
        val mWebChromeClient = object : FFWebChromeClient() {
            /**
             * alertjs
             *
             * @param view    WebView
             * @param url     alert url
             * @param message message used for display
             * @param result  js result
             * @return result
             */
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                //注意，如果不需要使用js完全可以无视 警告框结果result
                ToastUtils.showText(message)
                // Confirming releases the page's blocked alert call, and returning true keeps the
                // WebView from showing its own dialog.
                result.confirm()
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // From 75 percent the content is shown and the progress bar hidden before the load
                // completes. Every update below that asks the client for its slow-load toast,
                // whose timing the client decides.
                if (newProgress >= 75) {
                    mSwipeRefreshLayout.visibility = View.VISIBLE
                    hideLoading()
                } else {
                    webViewClient?.showSlowLoadToast(context)
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        webView?.setWebChromeClient(mWebChromeClient)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListeners() {
        // touch events
        webView?.setOnLongClickListener { true }
        // Returning false leaves the touch to the WebView; the listener only records that a touch
        // happened.
        webView?.setOnTouchListener { _, _ ->
            isTouched = true
            false
        }

        // swipe refresh
        mSwipeRefreshLayout.setOnRefreshListener { loadCurrentUrl() }

        // reload error
        reloadBtn.setOnClickListener {
            // Hides the error view but does not show the refresh layout again; that happens when
            // progress reaches 75 or initOnce runs.
            errorView.visibility = View.GONE
            currentUrl?.let {
                showLoading()
                loadCurrentUrl()
            }
        }

    }

    /**
     * Swaps the web content for the error view; the reload button reverses it.
     */
    fun showError() {
        mSwipeRefreshLayout.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    fun pauseWebView() {
        webView?.onPause()
    }

    fun resumeWebView() {
        webView?.onResume()
    }

    /**
     * Empty addresses are ignored and leave the previous reload target in place.
     */
    fun loadUrl(url: String?) {
        if (StringUtils.isEmpty(url)) {
            return
        }
        this.currentUrl = url
        loadCurrentUrl()
    }

    /**
     * Example: a page at ...?fullscreen=1 sets the flag, and the next hierarchical page without
     * the parameter clears it. An opaque address such as mailto: keeps the previous value.
     */
    fun updateFullscreen(uri: Uri?) {
        when {
            uri == null || !uri.isHierarchical -> return
            uri.isOpaque -> return
            else -> fullscreen = "1" == uri.getQueryParameter("fullscreen")
        }
    }

    /**
     * Title and status bar follow the same condition; a host context that is not a BaseActivity
     * only gets the title change.
     */
    fun updateTitleVisibility() {
        if (fullscreen && !ampMode) {
            titleLayout.visibility = View.GONE
            (context as? BaseActivity)?.setStatusBarCompatEnabled(false)
        } else {
            titleLayout.visibility = View.VISIBLE
            (context as? BaseActivity)?.setStatusBarCompatEnabled(true)
        }
    }

    /**
     * Removes every child of the container, not only the WebView, then hands the WebView to the
     * manager to destroy; exceptions are printed and swallowed.
     */
    fun release() {
        try {
            container.removeAllViews()
            FFWebViewManager.destroyView(webView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Changes only the stored flag; the refresh gesture itself is enabled or disabled by
     * updatePullRefresh.
     */
    fun setRefreshEnabled(enabled: Boolean) {
        isRefreshEnabled = enabled
    }

    fun getDetailView(): DetailPageContract.View {
        return detailView
    }

    fun isTouched(): Boolean {
        return isTouched
    }

    fun isRefreshEnabled(): Boolean {
        return isRefreshEnabled
    }

    fun getWebView(): FFWebView? {
        return webView
    }

    fun getCurrentUrl(): String? {
        return currentUrl
    }

    /**
     * Stays true once set, since nothing here clears it.
     */
    fun isCustomScheme(): Boolean {
        return isCustomScheme
    }

    fun isFullscreen(): Boolean {
        return fullscreen
    }

    /**
     * Applies the current fullscreen state to the title bar and status bar again.
     */
    fun refreshState() {
        updateTitleVisibility()
    }

    fun stopLoading() {
        webView?.stopLoading()
    }

    /**
     * Only a GONE bar is shown; an INVISIBLE bar stays hidden.
     */
    fun showLoading() {
        if (loadingView.visibility == View.GONE) {
            loadingView.visibility = View.VISIBLE
        }
    }

    /**
     * Always stops the refresh spinner, even when the bar is already hidden.
     */
    fun hideLoading() {
        mSwipeRefreshLayout.isRefreshing = false
        if (loadingView.visibility == View.VISIBLE) {
            loadingView.visibility = View.GONE
        }
    }

    fun loadScript(script: String) {
        webView?.runJavascript(script)
    }

    companion object

}
