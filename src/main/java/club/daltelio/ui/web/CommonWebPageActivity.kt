/*
 * Hosts a web page in a CommonPageWebView wrapper and answers the page's bridge calls declared by
 * DetailPageContract.View. Those calls cover title bar icons and titles, page tracing, back
 * navigation, and picking, recording, checking and uploading photos and videos. Launch data
 * arrives through the router params url and openType and an optional rnparams JSON extra; that
 * extra can turn on fullscreen mode and a shared-element expansion, followed by a percentage
 * loader that runs until the page calls loadUrl. Back presses from the key, the system and the
 * title bar all go through goBack. goBack first offers the page a handleBackAction bridge call
 * with the current activity stack, then falls back to WebView history after 200 ms. Picker methods
 * store the page's callback in one shared field, and onActivityResult answers it by request code
 * with either an UploadImageModule upload or a fixed failure object.
 */
package club.daltelio.ui.web

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebBackForwardList
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import club.daltelio.R
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.retrofit.cache.converter.GsonConverter
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.web.contract.DetailPageContract
import club.daltelio.ui.web.model.ActivityStackOperation
import club.daltelio.ui.web.model.GlideEngine
import club.daltelio.ui.web.model.PageInfoDate
import club.daltelio.ui.web.module.UploadImageModule
import club.daltelio.ui.web.presenter.DetailPagePresenter
import club.daltelio.utils.ImageUtils
import club.daltelio.utils.UriUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.view.SimpleDraweeView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.builders.Actions
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zackratos.ultimatebarx.ultimatebarx.statusBarOnly
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

@Router("/web")
open class CommonWebPageActivity : BaseMVPActivity<DetailPageContract.Presenter>(), DetailPageContract.View, View.OnClickListener {

    /**
     * Shared click listener for the extra title icons built in showTitleRightIcons; each icon's
     * tag holds its JSON entry, which onItemClick reads.
     */
    val itemClickListener = View.OnClickListener { v -> onItemClick(this@CommonWebPageActivity, v) }


    /**
     * Created only in sendPageStatistics; until then getPageId returns 0, getTraceInfo returns
     * null and setPageId skips every stack update.
     */
    private var traceStackManager: WebPageTraceInfoStackManager? = null
    /**
     * Reports a view action for the current page URL, titled with this class's name; returns null
     * while the URL is empty, so no action is built for a page without a URL yet.
     */
    override fun getFirebaseAction(): Action? {
        val url = pageWebView?.getCurrentUrl()
        if (StringUtils.isNotEmpty(url)) {
            return Actions.newView(CommonWebPageActivity::class.java.name, url ?: "")
        }
        return null
    }

    override fun getPageId(): Int {
        return if (traceStackManager != null) traceStackManager!!.getCurrentPageId() else 0
    }

    /**
     * Link and mid of the main right title icon, stored by setTitleRightIcon and used by
     * onShareClicked when that icon is clicked.
     */
    private var link = ""
    private var mid = ""

    /**
     * Router-filled target URL; start and startWithBundle put the same value under the "url"
     * extra.
     */
    @RouterParam
    @JvmField
    var url: String? = null

    /**
     * 0 makes handleRouterIntent open MainActivity first and then reopen this page; any other
     * value opens the page directly.
     */
    @RouterParam
    @JvmField
    var openType = 1

    private var pageWebView: CommonPageWebView? = null
    override fun getLayoutResId(): Int = R.layout.activity_details_page

    /**
     * fullscreen is set only in initTrackingSdks from the rnparams extra, so status bar compat is
     * skipped only when that JSON held fullscreen 1.
     */
    override fun shouldUseStatusBarCompat(): Boolean {
        return if (1 == fullscreen) {
            false
        } else {
            super.shouldUseStatusBarCompat()
        }
    }

    override fun createPresenter(): DetailPageContract.Presenter {
        return DetailPagePresenter(this)
    }

    private var progressText: TextView? = null
    private var reloadText: TextView? = null
    /**
     * Loader percentage advanced by progressRunnable; progressRunning decides whether the runnable
     * keeps re-posting itself.
     */
    private var progress = 0
    private var loadingView: View? = null
    private var loadingImage: ImageView? = null
    private var failView: View? = null
    private var progressRunning = false
    private var loadingDrawable: WebpDrawable? = null
    private var shareElementGroup: View? = null
    private var closeLoadingView: View? = null
    /**
     * Starts at construction time, so the first milestone measures from when the instance was
     * created.
     */
    private var lastMilestoneTime = System.currentTimeMillis()

    /**
     * Debug builds only: logs the time since the previous milestone and resets the clock; in
     * release builds nothing is logged and the clock is never reset.
     */
    fun logMilestone(milestone: String) {
        if (AppUtils.isAppDebug()) {
            Log.w("webmst", StringBuilder().append(milestone).append(" cost ").append(System.currentTimeMillis() - lastMilestoneTime).append("ms").toString())
            lastMilestoneTime = System.currentTimeMillis()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logMilestone("start to onCreate")
        super.onCreate(savedInstanceState)
    }

    /**
     * rnparams is a JSON string extra; a malformed string or a missing fullscreen key is logged
     * and leaves fullscreen at 0.
     */
    override fun initTrackingSdks() {
        super.initTrackingSdks()
        val rnparams = intent.getStringExtra("rnparams")
        if (!TextUtils.isEmpty(rnparams)) {
            try {
                fullscreen = JSONObject(rnparams).getInt("fullscreen")
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * The wrapper is created and starts loading before the loader views are looked up;
     * closeLoadingView must be found before initShareElementAnimator, which shows it and sets its
     * click handler.
     */
    override fun onPostInit() {
        super.onPostInit()
        val container = findViewById<LinearLayout>(R.id.container)!!
        pageWebView = CommonPageWebView(container, this)
        pageWebView?.loadUrl(url)
        setupTitleBar()

        progressText = findViewById(R.id.tvProgress)
        loadingView = findViewById(R.id.viewgroupLoading)
        loadingImage = findViewById(R.id.ivLoading)

        failView = findViewById(R.id.tvFail)
        reloadText = findViewById(R.id.tvReload)

        closeLoadingView = findViewById(R.id.iv_close_loading)

        initShareElementAnimator()
        // Errors from parsing the URL or updating fullscreen state are swallowed, so a bad URL
        // does not stop the page from opening.
        try {
            pageWebView?.updateFullscreen(Uri.parse(url))
            pageWebView?.refreshState()
        } catch (pass: Exception) {
        }
        logMilestone("init webview")
    }

    private var fullscreen = 0

    /**
     * Acts only when rnparams holds a startFrame object, animateType "furniture" and a non-empty
     * placeholderUrl; in every other case it returns without changing any view, and the percentage
     * loader is not started.
     */
    private fun initShareElementAnimator() {
        var rnParams: String? = null
        try {
            rnParams = intent.getStringExtra("rnparams")
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            return
        }
        if (TextUtils.isEmpty(rnParams)) {
            return
        }

        var imageURL: String?
        var animateType: String
        var startFrame: JSONObject
        try {
            val rnParamsJSON = JSONObject(rnParams ?: "{}")
            imageURL = rnParamsJSON.optString("placeholderUrl")
            animateType = rnParamsJSON.optString("animateType")
            // getJSONObject throws when startFrame is missing, so its absence ends the method
            // here; the two optString reads instead yield empty strings.
            startFrame = rnParamsJSON.getJSONObject("startFrame")
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            return
        }

        if (!TextUtils.isEmpty(animateType)) {
            if ("furniture" == animateType && !TextUtils.isEmpty(imageURL)) {
                // The plain progress bar is hidden because the expanding image and the percentage
                // loader take its place.
                val progressBar = findViewById<ProgressBar>(R.id.ly_loading_progress)!!
                progressBar.visibility = View.INVISIBLE

                if (1 == fullscreen) {
                    hideTitleBar()
                    statusBarOnly { transparent() }
                }

                val errorView = findViewById<View>(R.id.detail_page_v_error)
                if (errorView != null) {
                    val closeView = errorView.findViewById<View>(R.id.iv_load_error_close)
                    if (closeView != null) {
                        closeView.visibility = View.VISIBLE
                        closeView.setOnClickListener { _ -> finish() }
                    }
                }

                // A missing height or y leaves that value at 0, so the image starts at the top
                // with no height.
                var startFrameHeight = 0.0
                var startFrameY = 0.0
                try {
                    startFrameHeight = startFrame.getDouble("height")
                    startFrameY = startFrame.getDouble("y")
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }

                // startFrame values are taken as dp and converted to pixels for the image's layout
                // params.
                val startMarginTop = ScreenUtils.dp2px(this, startFrameY.toFloat())
                val startHeight = ScreenUtils.dp2px(this, startFrameHeight.toFloat())

                closeLoadingView?.visibility = View.VISIBLE
                closeLoadingView?.setOnClickListener { finish() }

                val imgView = findViewById<ImageView>(R.id.iv_share_element)!!
                shareElementGroup = findViewById<View>(R.id.view_group_share_element)
                shareElementGroup?.visibility = View.VISIBLE

                var maxHeight = 0

                // The group's final height is only known after layout, so the animation is built
                // in the first global layout pass; the listener removes itself first so later
                // layouts do not restart it.
                shareElementGroup?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        shareElementGroup?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        maxHeight = shareElementGroup?.measuredHeight ?: 0

                        // Both animators run 400 ms together, but only the height animator has an
                        // update listener. That listener also reads the margin animator's current
                        // value, so both properties are written in one layout-params update per
                        // frame. Example: with startMarginTop 300, startHeight 500 and a group
                        // 1800 px high, the image grows from 500 to 1800 px while its top margin
                        // shrinks from 300 to 0.
                        val heightAnimate = ValueAnimator.ofInt(startHeight, maxHeight).apply {
                            duration = 400
                        }

                        val marginTopAnimate = ValueAnimator.ofInt(startMarginTop, 0).apply {
                            duration = 400
                        }

                        heightAnimate.addUpdateListener { animator ->
                            val height = animator.animatedValue as Int
                            val marginTop = marginTopAnimate.animatedValue as Int

                            val layoutParams = imgView.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.topMargin = marginTop
                            layoutParams.height = height
                            imgView.layoutParams = layoutParams
                        }

                        val animatorSet = AnimatorSet().apply {
                            play(heightAnimate).with(marginTopAnimate)
                        }

                        // Started after the animators are built but before the set starts, so a
                        // cached image can appear while the view expands.
                        loadCachedImage(imageURL ?: "", imgView)

                        animatorSet.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The percentage loader starts only once the expansion has
                                // finished.
                                showLoading()
                            }
                        })
                        animatorSet.start()
                    }
                })

                // Applied at once, before the first layout, so the image is drawn at the starting
                // frame rather than at its layout size before the animation begins.
                val layoutParams = imgView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = startMarginTop
                layoutParams.height = startHeight
                imgView.layoutParams = layoutParams
            }
        }
    }

    /**
     * onlyRetrieveFromCache means the image appears only if Glide already holds it in its memory
     * or disk cache; nothing is fetched from the network, and a cache miss leaves the view empty.
     * SIZE_ORIGINAL keeps the cached image's full resolution before fit-center scaling.
     */
    private fun loadCachedImage(url: String, imageView: ImageView) {
        val glideUrl = GlideUrl(Uri.parse(url).toString(), Headers.DEFAULT)
        Glide.with(this)
            .load(glideUrl)
            .onlyRetrieveFromCache(true)
            .override(Target.SIZE_ORIGINAL)
            .optionalFitCenter()
            .into(imageView)
    }

    private var firstTrace = true
    /**
     * For fullscreen pages, the first id creates a TraceInfo that keeps the earlier referer page
     * and URL, and pushes it as a page; later ids are pushed as sub-pages of the current URL. For
     * other pages the stack is popped back to the current URL. Every call also turns refresh off
     * and reports an impression.
     */
    override fun setPageId(pageId: Int) {
        if (pageWebView != null && pageWebView?.isFullscreen() == true) {
            if (firstTrace) {
                firstTrace = false
                // pageUrl resolves through getPageUrl, which falls back to the wrapper's URL while
                // the WebView shows about:blank.
                traceInfo = TraceInfo(traceInfo?.refererPageId ?: 0, pageId, (traceInfo)?.refererUrl, pageUrl)
                if (traceStackManager != null) {
                    traceStackManager!!.pushPage(pageUrl, traceInfo!!)
                }
            } else {
                if (traceStackManager != null) {
                    traceStackManager!!.pushSubPage(pageUrl, pageId)
                }
            }
        } else {
            if (traceStackManager != null) {
                traceStackManager!!.popToUrl(pageUrl)
            }
        }
        pageWebView?.setRefreshEnabled(false)
        StatAddEventUtil.reportImpression(this)
    }

    /**
     * The trace stack is created here, so getPageId, getTraceInfo and setPageId stay inert until
     * the base class calls this method.
     */
    override fun sendPageStatistics() {
        traceStackManager = WebPageTraceInfoStackManager()
        // 这个是记录PageID和PageName的日志
        sendPageView("native_uiwebvc", url)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Releasing and clearing the wrapper here turns the same steps in onDestroy into a no-op after
     * finish; any later call through pageWebView or getWebView sees null.
     */
    override fun finish() {
        super.finish()
        pageWebView?.release()
        pageWebView = null
    }

    override fun onRestart() {
        super.onRestart()
    }


    override fun onStop() {
        super.onStop()
    }


    override fun getWebView(): BaseWebView? {
        return pageWebView?.getWebView()
    }

    /**
     * Rebuilt on each read: reverses the order of ActivityUtils' activity list and keeps only
     * BaseActivity instances with a non-null stack URL. An activity's index in this list is the
     * index the page uses in handleBackAction's pop list.
     */
    private val activityStack: ArrayList<BaseActivity>
        get() {
            val list = ArrayList<Activity>()
            list.addAll(ActivityUtils.getActivityList())
            Collections.reverse(list)
            val activities = ArrayList<BaseActivity>()
            var activity: Activity
            for (i in list) {
                activity = i
                if (activity is BaseActivity && activity.getStackPageUrl() != null) {
                    activities.add(activity)
                }
            }
            return activities
        }

    /**
     * With no WebView, no URL, or the error view showing, the activity simply finishes. Otherwise
     * the page receives the URLs of activityStack as a JSON array through the handleBackAction
     * bridge handler, and its reply is parsed as an ActivityStackOperation. When needHandle is
     * set, each in-range pop index finishes that activity and push opens a URL; otherwise
     * navigateBackInHistory runs. If nothing has set isHandleByWebPage after 200 ms,
     * navigateBackInHistory runs as a fallback.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun goBack() {
        val baseWebView: BaseWebView? = getWebView()
        if (baseWebView == null) {
            finish()
            return
        }
        if (baseWebView.url != null) {
            val errorView = findViewById<View>(R.id.detail_page_v_error)
            if (errorView == null || errorView.visibility != View.VISIBLE) {
                val activityList: ArrayList<BaseActivity> = activityStack
                val sequence = ArrayList<String>()
                for (act in activityList) {
                    sequence.add(act.getStackPageUrl()!!)
                }
                var isHandleByWebPage = false
                // The evaluateJavascript check and the bridge reply both set the same flag, so a
                // page that merely defines handleBackAction also suppresses the 200 ms fallback.
                if (Build.VERSION.SDK_INT >= 19) {
                    baseWebView.evaluateJavascript("typeof handleBackAction == 'function'") { resultStr ->
                        if (resultStr == "true") {
                            isHandleByWebPage = true
                        }
                    }
                }

                if (AppUtils.isAppDebug()) {
                    Log.i("YYWeb", "native -- handleBackAction")
                }
                baseWebView.callHandler("handleBackAction", JSONArray(sequence as Collection<*>?).toString()) { result ->
                    if (AppUtils.isAppDebug()) {
                        Log.i("YYWeb", "js -- handleBackAction result = $result")
                    }
                    isHandleByWebPage = true
                    // A null parse result or needHandle false sends the press to WebView history
                    // instead.
                    val fromJson: ActivityStackOperation? = GsonConverter.gson.fromJson(result, ActivityStackOperation::class.java)
                    if (fromJson != null && fromJson.needHandle) {
                        // Example: with activityList [C, B, A] and pop indices 0 and 2, C and A
                        // are finished; an index of 3 or -1 is ignored.
                        fromJson.pop?.forEach {
                            val seq = it.toInt()
                            if (seq >= 0 && activityList.size > seq) {
                                activityList[seq].finish()
                            }
                        }

                        if (null != fromJson.push) {
                            UriUtils.openUrl(this, fromJson.push)
                        }
                    } else {
                        navigateBackInHistory()
                    }
                }
                // Fallback on the main thread for pages that have no handler and send no bridge
                // reply within 200 ms.
                ThreadUtils.runOnMainThreadDelayed({
                    if (!isHandleByWebPage) {
                        navigateBackInHistory()
                    }
                }, 200, TimeUnit.MILLISECONDS)
                return
            }
        }
        finish()
    }


    /**
     * Re-posts itself every 70 ms while progressRunning, showing the value after the increment.
     * From 0 the text reads 1%, 2% and so on up to 98% after about 6.9 s (98 × 70 ms). The
     * increment to 99 then fails the check, so the text stays there until stopProgress.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            progress++
            if (progressRunning && progress < 99) {
                handler.postDelayed(this, 70)
                progressText?.text = "$progress%"
            }
        }
    }

    /**
     * Resets the count to 0; the first tick is posted 70 ms later.
     */
    private fun startProgress() {
        progressRunning = true
        progress = 0
        handler.postDelayed(progressRunnable, 70)
    }

    /**
     * Called from loadUrl: hides the loader overlay and its close button and drops any pending
     * tick.
     */
    private fun stopProgress() {
        closeLoadingView?.visibility = View.INVISIBLE

        loadingView?.visibility = View.GONE
        progressRunning = false
        handler.removeCallbacks(progressRunnable)
    }


    /**
     * Started only at the end of the share-element expansion. Shows the percentage text and the
     * loading overlay, hides the failure view, and loads the bundled loading animation.
     * CenterInside is applied both to static images and, through WebpDrawableTransformation, to
     * animated WebP frames.
     */
    private fun showLoading() {
        startProgress()

        failView?.visibility = View.INVISIBLE
        progressText?.visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE
        val transformation = CenterInside()
        loadingImage?.let {
            Glide.with(it)
                .load(R.drawable.webview_loading_3d)
                .placeholder(it.resources.getDrawable(android.R.color.white))
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // Returning false in both callbacks lets Glide still put the result or the
                    // error into the ImageView itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        loadingDrawable = resource as WebpDrawable
                        return false
                    }
                })
                .into(it)
        }
    }

    /**
     * Used only for fullscreen expansion; both views must exist in the layout, because the
     * non-null assertions throw if either is missing.
     */
    private fun hideTitleBar() {
        val titleBar = findViewById<CustomTitleLinearLayout>(R.id.ctl_title)!!
        titleBar.visibility = View.GONE

        val border = findViewById<View>(R.id.border)!!
        border.visibility = View.GONE
    }


    /**
     * Picks the title from substrings of the URL; an empty or null URL leaves the title untouched.
     */
    override fun setShareUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            if (url!!.contains("paytm")) {
                updateTitle(resources.getString(R.string.paytm))
            } else if (url.contains("oceanpayment")) {
                updateTitle(resources.getString(R.string.credit_card))
            } else {
                updateTitle("")
            }
        }
    }


    /**
     * Both branches fade the share-element overlay out over 300 ms, hide it once faded, and stop
     * the loader; any value other than "1" also stops the WebView's loading.
     */
    override fun loadUrl(data: String) {
        if ("1" == data) {
            shareElementGroup?.let { view ->
                view.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.INVISIBLE
                    }
                })
            }
            stopProgress()
        } else {
            shareElementGroup?.let { view ->
                view.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.INVISIBLE
                    }
                })
            }
            stopProgress()
            pageWebView?.stopLoading()
        }
    }

    /**
     * args is a JSON array of objects with icon, link and mid. The first entry becomes the main
     * right icon. Every further entry becomes a 25 dp square image with a 10 dp right margin in
     * viewGroupIcons, which is cleared first so repeated calls replace the icons. An empty array
     * changes nothing; malformed JSON is logged and ignored, possibly after the main icon was
     * already set.
     */
    override fun showTitleRightIcons(args: String?) {
        try {
            val jsonVisitor = JSONArray(args)
            val size = jsonVisitor.length()
            if (size >= 1) {
                val mainIcon: JSONObject = jsonVisitor.getJSONObject(0)
                setTitleRightIcon(
                    true,
                    mainIcon.optString("icon"),
                    mainIcon.optString("link"),
                    mainIcon.optString("mid")
                )

                val group: LinearLayoutCompat? = findViewById(R.id.viewGroupIcons)
                if (group != null) {
                    group.removeAllViews()
                    for (i in 1 until jsonVisitor.length()) {
                        val itemInfo = jsonVisitor.getJSONObject(i)
                        val imageUrl = itemInfo.optString("icon")
                        itemInfo.optString("link")
                        itemInfo.optString("mid")
                        val imageView = SimpleDraweeView(this)
                        // The tag carries the whole entry, so the shared itemClickListener can
                        // read its link and mid on click.
                        imageView.tag = itemInfo
                        val itemWidth = ConvertUtils.dp2px(25f)
                        val itemHeight = ConvertUtils.dp2px(25f)
                        val params = LinearLayoutCompat.LayoutParams(itemWidth, itemHeight)
                        val right = ConvertUtils.dp2px(10f)
                        params.setMargins(0, 0, right, 0)
                        group.addView(imageView, params)
                        imageView.setImageURI(imageUrl)
                        imageView.setOnClickListener(itemClickListener)
                    }
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    private fun setupTitleBar() {
        setupTitleListener()
    }

    /**
     * The stored link and mid are what onShareClicked opens and reports, with null stored as an
     * empty string, which start ignores. Hiding uses INVISIBLE, so the title layout keeps the
     * icon's space.
     */
    override fun setTitleRightIcon(show: Boolean, imageUrl: String?, link: String?, mid: String?) {
        if (show) {
            this.link = link ?: ""
            this.mid = mid ?: ""
            findViewById<SimpleDraweeView>(R.id.iconRight)!!.setOnClickListener(this)
            if (imageUrl != null) {
                findViewById<SimpleDraweeView>(R.id.iconRight)!!.setImageURI(imageUrl)
            }
            findViewById<SimpleDraweeView>(R.id.iconRight)!!.visibility = View.VISIBLE
        } else {
            findViewById<SimpleDraweeView>(R.id.iconRight)!!.visibility = View.INVISIBLE
        }
    }

    override fun getTraceInfo(): TraceInfo? {
        return traceStackManager?.getCurrentTraceInfo()
    }

    /**
     * An entry with an empty link does nothing, not even tracking; a tag that is not a JSONObject
     * makes the cast throw, which is logged and ignored.
     */
    private fun onItemClick(context: CommonWebPageActivity, view: View?) {
        try {
            val jsonObject = view?.tag as JSONObject?
            if (jsonObject != null) {
                val link = jsonObject.optString("link")
                if (!TextUtils.isEmpty(link)) {
                    start(context, link)
                    trackShareClick(jsonObject.optString("mid"))
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    private fun setupTitleListener() {
        val titleBar = findViewById<CustomTitleLinearLayout>(R.id.ctl_title)
        titleBar?.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                goBack()
            }
        })
    }

    /**
     * Empty titles are ignored. When the title bar has no parent, the container's first child is
     * removed and the bar is inserted at index 0; its back listener is set again if it has none.
     */
    private fun updateTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            val titleBar = findViewById<CustomTitleLinearLayout>(R.id.ctl_title)
            if (titleBar?.parent == null) {
                findViewById<LinearLayout>(R.id.container)?.removeViewAt(0)
                findViewById<LinearLayout>(R.id.container)?.addView(findViewById<CustomTitleLinearLayout>(R.id.ctl_title), 0)
            }

            if (findViewById<CustomTitleLinearLayout>(R.id.ctl_title)?.getListener() == null) {
                setupTitleListener()
            }
            findViewById<CustomTitleLinearLayout>(R.id.ctl_title)?.setTitleCenter(title)
        }

    }

    /**
     * Created with the activity on the main thread, so it posts to the main looper; only the
     * loader ticks use it.
     */
    private val handler = Handler()

    /**
     * For openType 0, the home activity starts, this one finishes, and 300 ms later a new copy of
     * this page opens with the same url; the new intent carries only the url extra.
     */
    override fun handleRouterIntent() {
        super.handleRouterIntent()

        // open type 0: open the home page first, then reopen this page on top of it
        if (openType == 0) {
            startActivity(Intent(this, MainActivity::class.java))
            Handler(Looper.getMainLooper()).postDelayed({
                reopenWithUrl(this)
            }, 300)
            finish()
            return
        }
    }

    private fun reopenWithUrl(context: CommonWebPageActivity) {
        val intent = Intent(context, CommonWebPageActivity::class.java)
        intent.putExtra("url", context.url)
        context.startActivity(intent)
    }

    /**
     * Offline, it only stops loading and stays on the page. Otherwise it walks history from the
     * last entry. Entries whose URL contains none of the listed hosts are stepped back over, and
     * the activity finishes if that reaches the first entry. A listed-host entry whose previous
     * entry has the same URL is also stepped over; the walk stops at any other listed-host entry.
     * If no unlisted entry was met, it goes back once more, or finishes when canGoBack is false.
     */
    private fun navigateBackInHistory() {
        val webView = getWebView()
        if (webView == null) {
            finish()
        } else {
            if (webView.canGoBack()) {
                if (!NetUtils.hasNetworkConnection(this)) {
                    pageWebView?.stopLoading()
                    return
                }

                val historyList = webView.copyBackForwardList()
                var can = true

                // walk the history from the newest entry backwards
                for (i in historyList.size downTo 1) {

                    val curUrl = historyList.getItemAtIndex(i - 1).url
                    if (isThirdPartyUrl(curUrl)) {
                        can = false

                        if (i <= 1) {
                            finish()
                            break
                        }
                        webView.goBack()
                    } else {
                        val lastUrl = if (i - 2 >= 0) historyList.getItemAtIndex(i - 2)?.url else null
                        if (lastUrl == null || lastUrl != curUrl) {
                            break
                        }
                        webView.goBack()
                    }
                }

                if (can) {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            } else {
                finish()
            }
        }
    }

    /**
     * True when the URL contains none of the four listed host strings; the match is a
     * case-sensitive substring test anywhere in the URL, including its path or query.
     */
    private fun isThirdPartyUrl(url: String): Boolean {
        return !url.contains("shop-one.example", false) && !url.contains("shop-two.example", false) && !url.contains("shop-three.example", false) && !url.contains("shop-four.example", false)
    }

    /**
     * Only iconRight is handled here; the extra icons use itemClickListener instead.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                com.ixrera.R.id.iconRight -> onShareClicked()
            }
        }
    }

    /**
     * Exposes the single pending bridge callback set by the picker methods; each new picker
     * request replaces it.
     */
    fun getCallback(): CallBackFunction? {
        return callback
    }

    protected fun onShareClicked() {
        start(this, link)
        trackShareClick(mid)
    }

    /**
     * Shared by every picker method and read in onActivityResult; it is not cleared after an
     * answer.
     */
    private var callback: CallBackFunction? = null


    /**
     * Requests camera permission, then records a video under request code 4370; on refusal the
     * page gets the failure object at once. When no app can record video, nothing is launched and
     * the callback stays pending.
     */
    @SuppressLint("CheckResult")
    override fun selectPictureLegacy(data: String?, callback: CallBackFunction?) {

        RxPermissions(this@CommonWebPageActivity).request(Manifest.permission.CAMERA).subscribe { granted ->

            if (granted) {
                this@CommonWebPageActivity.callback = callback
                // start video capture
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, 4370)
                }
            } else {
                ToastUtils.showShort(R.string.no_permission_to_setting)
                sendCallbackResult(callback)
            }
        }
    }

    /**
     * Gallery picker for one item, with videos allowed and the camera entry first; the result
     * returns under request code 4371 and is uploaded as an image. The FileProvider authority is
     * the process name plus ".fileprovider".
     */
    override fun uploadPictureLegacy(data: String?, callback: CallBackFunction?) {
        this.callback = callback
        val album = EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
        album.setFileProviderAuthority(getApplicationInfo().processName + ".fileprovider")
        album.setCount(1)
        album.setPuzzleMenu(false)
        album.setCleanMenu(false)
        album.setVideo(true)
        album.setCameraLocation(0)
        album.start(4371)
    }

    /**
     * Plays a video rather than picking one. A readable local file at localPath is preferred, then
     * the src URI; input that is not a JSON object, or that has neither field, does nothing.
     */
    override fun selectPicture(data: String?, callback: CallBackFunction?) {
        val element = JsonParser().parse(data)
        if (element.isJsonObject) {
            val src = element.asJsonObject.get("src")
            val localPath = element.asJsonObject.get("localPath")
            if (localPath != null && localPath.isJsonPrimitive) {
                val targetFile = File(localPath.asString)
                if (targetFile.exists() && targetFile.canRead() && targetFile.isFile) {
                    val uri = Uri.fromFile(targetFile)
                    playVideo(uri)
                } else {
                    if (src != null && src.isJsonPrimitive) {
                        val uri = Uri.parse(src.asString)
                        playVideo(uri)
                    }
                }
            } else {
                if (src != null && src.isJsonPrimitive) {
                    val uri = Uri.parse(src.asString)
                    playVideo(uri)
                }
            }
        }
    }

    /**
     * One-item picker limited to videos; the result returns under request code 4369 and is
     * uploaded as a video.
     */
    override fun takePicture(data: String?, callback: CallBackFunction?) {
        this.callback = callback
        val album = EasyPhotos.createAlbum(this, true, true, GlideEngine.getInstance())
        album.setFileProviderAuthority(getApplicationInfo().processName + ".fileprovider")
        album.setCount(1)
        album.setPuzzleMenu(false)
        album.setCleanMenu(false)
        album.filter("video")
        album.start(4369)
    }

    /**
     * Runs on the IO dispatcher and returns a representative frame from MediaMetadataRetriever, or
     * null when the source cannot be read; the retriever is released in every case.
     */
    private suspend fun getVideoThumb(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        var bitmap: Bitmap? = null
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(this@CommonWebPageActivity, uri)
            bitmap = mediaMetadataRetriever.frameAtTime
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        } finally {
            try {
                mediaMetadataRetriever.release()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
        return@withContext bitmap
    }

    fun playVideo(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "video/*")
        startActivity(intent)
    }

    /**
     * The same code 1 object with an empty message is sent for every refusal, cancel, size or
     * format rejection and error in this class.
     */
    private fun sendCallbackResult(callback: CallBackFunction?) {
        val notify = JsonObject()
        notify.addProperty("code", 1)
        notify.addProperty("message", "")
        callback?.onCallBack(notify.toString())
    }

    /**
     * Reports a click event with the given mid, or with an empty string when mid is null.
     */
    fun trackShareClick(mid: String?) {
        val eventParams = ArrayMap<String, Any>()
        eventParams["mid"] = mid ?: ""
        eventParams["d"] = "topRightBarButtonClick"
        eventParams["et"] = "click"
        StatEventManager.addEvent(eventParams, this)
    }

    /**
     * One item, with videos allowed and the camera entry first; answered under request code 4372,
     * where size and format are checked before upload.
     */
    private fun pickPhotoOrVideo(callback: CallBackFunction?) {
        this.callback = callback
        val album = EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
        album.setFileProviderAuthority(getApplicationInfo().processName + ".fileprovider")
        album.setCount(1)
        album.setPuzzleMenu(false)
        album.setCleanMenu(false)
        album.setVideo(true)
        album.setCameraLocation(0)
        album.start(4372)
    }

    override fun uploadPicture(data: String?, callback: CallBackFunction?) {
        pickPhotoOrVideo(callback)
    }

    /**
     * An empty URL or about:blank means the WebView has no real page yet, so the wrapper's current
     * URL is used instead.
     */
    override fun getPageUrl(): String? {
        var url = getWebView()?.url
        if (TextUtils.isEmpty(url) || "about:blank" == url) {
            url = pageWebView?.getCurrentUrl()
        }
        return url
    }

    /**
     * A non-null value makes this activity appear in activityStack, and so in the list sent to
     * handleBackAction.
     */
    override fun getStackPageUrl(): String? {
        return pageUrl
    }

    /**
     * "shop_list" or "product_list" close this page; if the wrapper showed the cart URL, back_home
     * is set in the result first. "my_center" clears WebView history. "product_detail" clears it
     * only when the previous entry's URL contains operation=save, so a later back press finds no
     * history and finishes the activity. The title then updates from pageInfoDate.
     */
    override fun showPage(url: String, pageInfoDate: PageInfoDate) {
        if ("shop_list" == url || "product_list" == url) {
            if ("${NetUtils.appUrl}cart" == pageWebView?.getCurrentUrl()) {
                val intent = Intent()
                intent.putExtra("back_home", true)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
            return
        }
        if ("my_center" == url) {
            getWebView()?.clearHistory()
        } else if ("product_detail" == url) {
            val mWebBackForwardList: WebBackForwardList? = getWebView()?.copyBackForwardList()
            if (mWebBackForwardList != null && mWebBackForwardList.currentIndex > 0) {
                val previousUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.currentIndex - 1).url
                if (previousUrl.contains("operation=save")) {
                    getWebView()?.clearHistory()
                }
            }
        }
        updateTitle(pageInfoDate.title)
    }

    /**
     * The per-code handling runs only for RESULT_OK. A cancel on codes 4369 to 4372 answers the
     * pending callback with the failure object, while a cancelled login (1900) does nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // returning from the login page
                1900 -> {
                    if (LoginHelper.isLoggedIn()) {
                        // Without a redirect_url, the wrapper reloads its current URL.
                        val url = if (data?.hasExtra("redirect_url") == true) {
                            data.getStringExtra("redirect_url")!!
                        } else {
                            ""
                        }
                        if (StringUtils.isEmpty(url)) {
                            pageWebView?.loadUrl(pageWebView?.getCurrentUrl())
                        } else {
                            pageWebView?.loadUrl(url)
                        }
                    } else {
                        // When the user is still not logged in on a login URL, the browser history
                        // entry is rewritten to the wrapper's current URL; the page closes if the
                        // user never touched it.
                        if (getWebView()?.url?.contains("auth2/login?redirect=/product") == true) {
                            pageWebView?.loadScript("window.history.replaceState({}, \"\", \"${pageWebView?.getCurrentUrl()}\")")
                        }
                        if (pageWebView?.isTouched() == false) {
                            finish()
                        }
                    }
                }
                // video picked in takePicture
                4369 -> {
                    data?.data
                    if (data != null) {
                        val resultPhotos: ArrayList<Photo>? = data.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (resultPhotos != null) {
                            val sequence = ArrayList<String>()
                            resultPhotos.forEach {
                                it.path?.let {
                                    sequence.add(it)
                                }
                            }
                            // Only the first picked path is uploaded, and only while a callback is
                            // pending.
                            if (sequence.size > 0 && getCallback() != null) {
                                UploadImageModule().uploadFile(this, Triple<String, String, String>(sequence[0], "video", ""), getCallback())
                            }
                        }
                    }
                }
                // video recorded in selectPictureLegacy; a missing file answers the page with a failure
                4370 -> {
                    val path = data?.data?.let { com.blankj.utilcode.util.UriUtils.uri2File(it)?.path }
                    UploadImageModule().uploadFile(this, path?.let { Triple(it, "video", "") }, getCallback())
                }
                // picture picked in uploadPictureLegacy
                4371 -> {
                    if (data != null) {
                        val resultPhotos: ArrayList<Photo>? = data.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                        if (resultPhotos != null) {
                            val sequence = ArrayList<String>()
                            resultPhotos.forEach {
                                it.path?.let {
                                    sequence.add(it)
                                }
                            }
                            if (sequence.size > 0) {
                                UploadImageModule().uploadFile(this, Triple(sequence[0], "image", ""), getCallback())
                            }
                        }
                    }
                }
                // picture or video picked in pickPhotoOrVideo
                4372 -> {
                    // A null list is answered through the callback field directly and an empty
                    // list through getCallback; both return the same value.
                    val resultPhotos: ArrayList<Photo>? = data?.getParcelableArrayListExtra("keyOfEasyPhotosResult")
                    if (resultPhotos != null) {
                        if (resultPhotos.size > 0) {
                            val resultCallback = getCallback()
                            if (resultCallback != null) {
                                try {
                                    val uri = resultPhotos[0].uri.toString()
                                    // Videos are recognised by the content URI containing "video".
                                    // Example: a 25,000,000-byte .MOV passes both checks, because
                                    // the path is lowercased first, while a 31,000,000-byte .mp4
                                    // is refused.
                                    if (uri.contains("video")) {
                                        if (!resultPhotos[0].path.toLowerCase().endsWith(".mp4") && !resultPhotos[0].path.toLowerCase().endsWith(".mov")) {
                                            ToastUtils.showShort("Only MP4 and MOV video formats are supported.")
                                            sendCallbackResult(resultCallback)
                                            return
                                        }
                                        if (FileUtils.getFileLength(resultPhotos[0].path) > 30000000L) {
                                            ToastUtils.showShort("File too large (support 30M).")
                                            sendCallbackResult(resultCallback)
                                            return
                                        }
                                        // Thumbnail extraction runs off the main thread. The
                                        // upload then starts back on the main dispatcher, with the
                                        // frame as a Base64 cover, or an empty cover when no frame
                                        // was read.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            val thumbnailBitmap = getVideoThumb(resultPhotos[0].uri)
                                            val cover = if (thumbnailBitmap != null) ImageUtils.encodeBase64(thumbnailBitmap) else ""
                                            UploadImageModule().uploadFile(this@CommonWebPageActivity, Triple(resultPhotos[0].path.toString(), "video", cover.toString()), resultCallback)
                                        }

                                    } else {
                                        // Images up to 10,000,000 bytes are uploaded; for example,
                                        // 9,500,000 bytes passes and 12,000,000 is refused.
                                        if (10000000L >= resultPhotos[0].size) {
                                            UploadImageModule().uploadFile(this@CommonWebPageActivity, Triple<String, String, String>(resultPhotos[0].path.toString(), "image", ""), resultCallback)
                                        } else {
                                            ToastUtils.showShort("Picture is too large (support 10M).")
                                            sendCallbackResult(resultCallback)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Any failure reading the picked item answers the page with
                                    // the failure object instead of leaving it waiting.
                                    e.printStackTrace()
                                    sendCallbackResult(resultCallback)
                                }
                            }
                        } else {
                            getCallback()?.let { sendCallbackResult(it) }
                        }
                    } else {
                        callback?.let { sendCallbackResult(it) }
                    }
                }
            }
        }
        // Requests 4369 to 4372 all share the one callback field, so any cancelled picker answers
        // whichever callback was stored last.
        if (resultCode == Activity.RESULT_CANCELED && requestCode in 4369..4372) {
            callback?.let { sendCallbackResult(it) }
        }
    }

    /**
     * System back, the title bar's back button and the back key all end up in goBack.
     */
    override fun onBackPressed() {
        goBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        pageWebView?.release()
        pageWebView = null
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Back key down is consumed here and never passed on to the superclass handler.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        pageWebView?.pauseWebView()
    }

    /**
     * Returning to this page reactivates the WebView; the page closes instead if the wrapper
     * reports a custom scheme.
     */
    override fun onResume() {
        super.onResume()
        pageWebView?.refreshState()
        pageWebView?.resumeWebView()
        if (pageWebView?.isCustomScheme() == true) {
            finish()
        }
    }

    /**
     * Closes the page with RESULT_OK.
     */
    override fun hideProgress() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {

        /**
         * Ignores a null context or an empty URL. A non-Activity context needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity, and launch failures are logged and
         * swallowed.
         */
        fun start(context: Context?, url: String?) {
            if (url == null || url.isEmpty() || context == null) {
                return
            }
            val intent = Intent(context, CommonWebPageActivity::class.java)
            intent.putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        /**
         * The bundle's extras go in first and url after, so any "url" in the bundle is replaced by
         * the given one.
         */
        fun startWithBundle(context: Context?, url: String?, bundle: Bundle?) {
            if (url == null || url.isEmpty() || context == null) {
                return
            }
            val intent = Intent(context, CommonWebPageActivity::class.java)
            bundle?.run { intent.putExtras(bundle) }
            intent.putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }
}
