/*
 * Base activity that sets up pages, sends analytics, passes trace info to the next page and hands
 * out activity results for its subclasses. onCreate runs a fixed chain with performance marks
 * around it: tracking SDKs and the incoming trace, content inflation (optionally wrapped in a
 * status-bar root), ButterKnife binding, router parameters, this page's trace, a page-view event,
 * then the initData, onPostInit and onAfterCreate hooks. onStart and onStop report impressions and
 * stays, start and end Firebase user actions and notify any web view. Activities started from here
 * carry the current TraceInfo so the next BaseActivity can read it back. Activity results go first
 * to the Facebook callback manager, then to a newest-first list of listeners until one consumes
 * them.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.PagePerformanceRecorder
import club.daltelio.baselibrary.statistic.PerformanceStatisticsUtils
import club.daltelio.baselibrary.statistic.utils.PageUtils
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.utils.AdjustLayoutSize
import club.daltelio.baselibrary.utils.GooglePayUtils
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.baselibrary.widget.StatusBarCompatRootLayout
import club.daltelio.routerannotaions.Router
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PaymentMethodNonce
import com.facebook.CallbackManager
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

/**
 * The Braintree nonce, cancel and error callbacks all answer through js0: the nonce string on
 * success, and an empty string on cancel or error.
 */
abstract class BaseActivity : RxAppCompatActivity(), IBaseView, PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener, IActivityResults {

    /**
     * Built in initTraceInfo from pageTraceInfo plus this page's own id and url, and added by
     * attachTraceInfo to intents that leave this activity.
     */
    @JvmField
    protected var traceInfo: TraceInfo? = null
    /**
     * Trace of the page that started this one, read from the "page_trace_info" extra in
     * initTrackingSdks. It stays null when the extra is missing or can't be read.
     */
    private var pageTraceInfo: TraceInfo? = null

    /**
     * Set only by inflateContent, so it stays null when the compat root isn't used, and
     * setStatusBarCompatEnabled then does nothing.
     */
    private var statusBarRoot: StatusBarCompatRootLayout? = null

    private var callbackManager: CallbackManager? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var appEventsLogger: AppEventsLogger? = null

    private var js0: CallBackFunction? = null

    /**
     * Native and render starts are marked at the top of onCreate. Native end is marked on the
     * first pre-draw, render end through logPageRenderEnd, and network start near the end of
     * onCreate.
     */
    @JvmField
    protected val performanceData = PerformanceStatisticsUtils.PerformancePageData(this)

    /**
     * Returns the logger stored by initTrackingSdks. Before that, each call makes a new logger
     * without keeping it.
     */
    fun getAppEventsLogger(): AppEventsLogger {
        return appEventsLogger ?: AppEventsLogger.newLogger(this)
    }

    /**
     * Newest first, because addActivityResultListener inserts at index 0.
     */
    private val activityResultListeners: ArrayList<ActivityResultListener> = arrayListOf()

    /**
     * Reads the PageId annotation on the runtime subclass; a class without it yields 0.
     */
    override fun getPageId(): Int {
        val pageId = javaClass.getAnnotation(PageId::class.java)
        return pageId?.value ?: 0
    }


    init {
        // Runs while the object is built, so the switch is on before onCreate inflates any layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    companion object {
        /**
         * A weak reference, so holding it doesn't keep a finished activity alive; once the
         * activity is collected, getCurrent returns null.
         */
        private var instanceRef: WeakReference<BaseActivity>? = null

        fun getCurrent(): BaseActivity? = instanceRef?.get()

    }

    //SetContent 的时候 使用自己的 LayoutInflater
    protected open fun shouldUseStatusBarCompat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Wraps the layout in a StatusBarCompatRootLayout that has a white status-bar view, and makes
     * that root the content view.
     */
    private fun inflateContent(@LayoutRes layoutId: Int) {
        statusBarRoot = StatusBarCompatRootLayout(this).apply {
            setStatusBarViewVisible(true)
            setStatusBarViewBg(Color.WHITE)
        }
        val inflater = LayoutInflater.from(this)
        // Inflating against the root with attachToRoot false gives the view layout params from the
        // root; the view is then added by hand.
        val inflated = inflater.inflate(layoutId, statusBarRoot, false)
        statusBarRoot!!.addView(inflated)
        super.setContentView(statusBarRoot)
        AdjustLayoutSize.attach(findViewById<View>(android.R.id.content))
        applyStatusBarStyle()
    }

    /**
     * On Lollipop and later the status bar turns transparent and content is laid out behind it.
     * Older platforms hide the compat view instead. A subclass can make shouldUseStatusBarCompat
     * return true below Lollipop, so both branches can run.
     */
    private fun applyStatusBarStyle() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = 0x00000000
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            statusBarRoot?.setStatusBarViewVisible(false)
        }
    }

    open fun shouldRouteBackOnFinish() = true

    /**
     * Window features must be requested before content is set, and here content is set inside
     * onCreate, so call this before super.onCreate.
     */
    protected fun requestNoTitleFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun attachBaseContext(newBase: Context) {
        // The library's LanguageUtils sees the raw context, but only the context wrapped by the
        // app's own LanguageUtils becomes the base.
        LanguageUtils.attachBaseContext(newBase)
        super.attachBaseContext(club.daltelio.baselibrary.language.LanguageUtils.wrapContext(newBase))
    }

    protected open fun setupContentView() {
        // A layoutResId of 0 means no layout is set here and the subclass sets up its own content.
        if (layoutResId != 0) {
            if (shouldUseStatusBarCompat()) {
                inflateContent(layoutResId)
            } else {
                setContentView(layoutResId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set first so that getCurrent already returns this activity while the rest of onCreate
        // runs.
        instanceRef = WeakReference(this)

        performanceData.markNativeStart()
        performanceData.markRenderStart()

        try {
            // A failure here is logged and recorded, and creation still goes on.
            super.onCreate(savedInstanceState)
        } catch (e: Throwable) {
            ActionLog.writeLog("BaseActivity_create", e.message)
            e.printStackTrace()
            Crashlytics.recordException(e)
        }
        // Must come before initTraceInfo, because it fills pageTraceInfo.
        initTrackingSdks()

        try {
            setupContentView()
        } catch (e: Throwable) {
            ActionLog.writeLog("BaseActivity_setContent", e.message)
            Crashlytics.recordException(e)
            e.printStackTrace()
        }

        // 首帧绘制前记录
        window?.let {
            val decorView: View? = it.decorView

            decorView?.let { v ->
                OneShotPreDrawListener.add(v, Runnable {
                    performanceData.markNativeEnd()
                })
            }
        }


        // Binds after setupContentView so the annotated views exist.
        ButterKnife.bind(this)

        handleRouterIntent()

        // Runs after initTrackingSdks and handleRouterIntent, so both the incoming trace and the
        // router-bound state are ready.
        initTraceInfo()

        sendPageStatistics()

        initData()

        onPostInit()

        performanceData.markNetworkStart()

        onAfterCreate()
    }


    //首屏渲染结束时调用该方法
    protected fun logPageRenderEnd() {
        // The mark lands at the next pre-draw, so it covers layout of whatever was just bound.
        // With no window, nothing is recorded.
        window?.let {
            val decorView:View? = it.decorView

            decorView?.let { v ->
                OneShotPreDrawListener.add(v, Runnable {
                    performanceData.markRenderEnd()
                })
            }
        }

    }

    open fun onAfterCreate() {


    }


    override fun getPageUrl(): String? {
        // Null when the starting intent has no "router_page_url" extra.
        return getIntent()?.getStringExtra("router_page_url")
    }


    @Deprecated("")
    override fun getPageName(): String? {
        return ""
    }

    open fun trackPageStart() {
        if (shouldTrackPageStart()) StatAddEventUtil.reportImpression(this)
    }

    open fun onPageHide() {
        if (shouldTrackPageHide()) {
            StatAddEventUtil.reportStay(this)
        }
        val webView = getWebView()
        // The script calls CFNative.onPageHide only when the page defines it, so plain pages
        // ignore it.
        webView?.runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageHide\")) {window.CFNative.onPageHide()}")
    }

    open fun onPageShow() {
        val webView = getWebView()
        webView?.runJavascript("if (window.CFNative != null && window.CFNative.hasOwnProperty(\"onPageShow\")) {window.CFNative.onPageShow()}")
    }

    open fun shouldTrackPageStart() = true
    open fun shouldTrackPageHide() = true

    open fun onPostInit() {

    }

    /**
     * Runs once in onCreate, after router params are bound and before onPostInit.
     */
    open fun initData() {
    }

    fun registerEventBus() {
        // The isRegistered check makes repeated calls harmless, and a failure to register is
        // logged rather than thrown.
        if (EventBus.getDefault().isRegistered(this).not()) {
            try {
                EventBus.getDefault().register(this)
            } catch (e: Exception) {
                ActionLog.writeLog("BaseActivity_register", e.message)
                e.logException()
            }
        }

    }

    override fun onCancel(requestCode: Int) {
        js0?.onCallBack("")
    }

    open fun handleRouterIntent() {

        // Fills this activity's router-annotated fields from the intent extras, which initData
        // then relies on.
        RouterManager.bindRouter(this, intent.extras)
    }

    override fun finish() {
        try {
            super.finish()
            // Falling back to the main URL happens only when BaseApplication is not initialized,
            // the subclass allows it, and ActivityUtils.getActivityList() reports exactly one entry.
            if (BaseApplication.isInitialized()) return

            if (shouldRouteBackOnFinish()) {
                // For example, with exactly one activity left in the list, finishing this one
                // opens the main url.
                if (ActivityUtils.getActivityList().size == 1) {
                    RouterManager.openUrl(this, RouterUrlProvider.mainUrl())
                }
            }
        } catch (e: Exception) {
            LogUtils.e("base finsh", e.message)
            ActionLog.writeLog("BaseActivity", e.message)
            e.logException()
        }

    }

    fun unregisterEventBus() {
        // Safe to call when not registered, because of the isRegistered check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // The white status bar is applied again on every resume, so changes made while the
            // page was hidden are undone.
            applyStatusBarColor()
        } catch (e: Exception) {
            ActionLog.writeLog("BaseActivity_resume", e.message)
            e.logException()
        }

    }

    override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
        js0?.onCallBack(paymentMethodNonce?.nonce)
    }

    override fun onStart() {
        super.onStart()
        instanceRef = WeakReference(this)
        // Runs on every start, so returning to the page reports a new impression, a new Firebase
        // action and a new onPageShow.
        trackPageStart()
        registerFirebaseIndex()
        onPageShow()

    }

    override fun onStop() {
        try {
            super.onStop()
            // Ends the action opened in registerFirebaseIndex. Both look up getFirebaseAction, so
            // an override should return an equal action each time.
            endFirebaseIndex()
            onPageHide()
        } catch (e: Exception) {
            ActionLog.writeLog("BaseActivity_stop", e.message)
            e.logException()
        }


    }

    /**
     * Each step is skipped when its getter returns null; by default both return null, so nothing
     * is sent.
     */
    fun registerFirebaseIndex() {
        try {
            val indexable = getFirebaseIndexable()
            val action = getFirebaseAction()
            if (indexable != null) {
                FirebaseAppIndex.getInstance().update(indexable)
            }
            if (action != null) {
                FirebaseUserActions.getInstance().start(action)
            }
        } catch (e: Throwable) {
            ActionLog.writeLog("BaseActivity_start_index", e.message)
            Crashlytics.recordException(e)
        }
    }

    fun endFirebaseIndex() {
        try {
            val action = getFirebaseAction()
            if (action != null) {
                FirebaseUserActions.getInstance().end(action)
            }
        } catch (e: Throwable) {
            ActionLog.writeLog("BaseActivity_stop_index", e.message)
            Crashlytics.recordException(e)
        }
    }

    override fun getContext(): Context {
        return this@BaseActivity
    }

    override fun isAlive(): Boolean {
        // False once finishing has begun, not only after destruction.
        return !(isDestroyed || isFinishing)
    }

    override fun showLoadingState() {
    }

    @Deprecated("")
    open fun getPageTitle(): String? {
        return ""
    }

    override fun onError(e: Exception) {
        js0?.onCallBack("")
    }

    override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int, options: Bundle?) {
        // A BaseFragment's own traceInfo wins; other fragments, or a null fragment trace, fall
        // back to the activity's.
        val parent = (fragment as? BaseFragment)
        val info = parent?.traceInfo ?: getTraceInfo()
        info?.let {
            attachTraceInfo(intent, it)
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        getTraceInfo()?.let {
            attachTraceInfo(intent, it)
        }
        super.startActivityForResult(intent, requestCode)
    }

    private fun attachTraceInfo(intent: Intent?, info: TraceInfo) {
        intent ?: return
        // Trace info is attached only when the action or the component class name starts with
        // "club.daltelio". Intents with neither, or pointing elsewhere, are left untouched.
        val isToClubActivity = intent.action?.let {
            it.startsWith("club.daltelio")
        } == true || (if (intent.component == null) false else intent.component!!.className.startsWith("club.daltelio"))

        if (!isToClubActivity) return
        intent.putExtra("page_trace_info", info)
    }

    override fun getTraceInfo() = traceInfo

    fun logAnalyticsEvent(key: String) {
        LogEventAnalysis.getInstance().logFacebookEvent(appEventsLogger, key)

    }

    open fun initTraceInfo(){
        // Fields in order: the previous page's id (or 0), this page's id from StatUtil, the
        // previous page's url, and this page's router url.
        traceInfo = TraceInfo(pageTraceInfo?.pageId?:0
                , StatUtil.getPageIdOf(this)
                , pageTraceInfo?.url
                , getPageUrl())
    }


    protected open fun initTrackingSdks() {
        // Stored here so logAnalyticsEvent and getAppEventsLogger share one logger.
        appEventsLogger = AppEventsLogger.newLogger(this@BaseActivity)
        try {
            // A failure while reading the parcel is swallowed and leaves pageTraceInfo null.
            pageTraceInfo = intent?.extras?.getParcelable("page_trace_info")
        }catch (e:Exception) {

        }
        callbackManager = CallbackManager.Factory.create()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@BaseActivity)
    }

    /**
     * Falls back to a fresh lookup without storing it.
     */
    fun getFirebaseAnalytics(): FirebaseAnalytics {
        firebaseAnalytics?.let {
            return it
        }
        return FirebaseAnalytics.getInstance(this)
    }

    /**
     * Creates the manager on first use and caches it, so later onActivityResult calls reach the
     * same instance.
     */
    fun getCallbackManager(): CallbackManager {
        callbackManager?.let {
            return it
        }
        callbackManager = CallbackManager.Factory.create()
        return callbackManager!!
    }

    fun logFirebaseEvent(key: String, bundle: Bundle?) {

        LogEventAnalysis.getInstance().logFirebaseEvent(getFirebaseAnalytics(), key, bundle)
    }

    override fun getWebView(): BaseWebView? = null

    open fun getFirebaseIndexable(): Indexable? = null
    open fun getFirebaseAction(): Action? = null

    /** The url this page stands for in the web pages' back-stack negotiation (handleBackAction); null when it takes no part. */
    open fun getStackPageUrl(): String? = null

    open fun onPageIdChanged(pageId: Int) {

    }

    open fun onPageTitleChanged(title: String?) {

    }

    override fun hideLoadingState() {

    }

    open fun sendPageStatistics() {
        val thisPageId = getPageId()
        // A page id of 1 sends no page view; any other id, 0 included, does.
        if (thisPageId == 1) return
        sendPageView(PageUtils.pageNameOf(thisPageId), getPageReferrer())
    }

    open fun applyStatusBarColor() {
        StatusBarUtils.applyStatusBar(this, StatusBarUtils.StatusBarColor.WHITE, false, true)
    }

    protected fun hideNavigationBar() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun setStatusBarCompatEnabled(enabled: Boolean) {
        statusBarRoot?.setStatusBarViewVisible(enabled)
    }


    fun sendPageView(title: String?, url: String?) {
        val params = Bundle()
        // Null title or url become "splash", so an event is always sent with both params.
        params.putString("page_title", title?: "splash")
        params.putString("page_location", url ?: "splash")
        params.putBoolean("send_page_view", true)
        logFirebaseEvent("page_view", params)
    }

    // 路由地址：固定前缀 + Router.value
    override fun getPageReferrer(): String? {
        val router = javaClass.getAnnotation(Router::class.java)
        return router?.let {
            "shopapp://home.example" + it.value[0]
        }
    }

    override fun evaluateScript(message: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            // The Facebook callback manager sees every result before any listener does.
            callbackManager?.onActivityResult(requestCode, resultCode, data)

        // Listeners are asked newest first. The first one that returns true, or throws, is removed
        // and ends the loop, so one result reaches at most one consuming listener.
        val it = activityResultListeners.listIterator()
        while (it.hasNext()) {
            val listener = it.next()
            val consumed = try {
                listener.onActivityResult(this, requestCode, resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
            if (consumed) {
                activityResultListeners.remove(listener)
                break
            }
        }
    }

    override fun addActivityResultListener(listener: ActivityResultListener) {
        // Removing first prevents duplicates and moves an existing listener to the front; for
        // example, [A, B] plus B gives [B, A].
        removeActivityResultListener(listener)
        try {
            activityResultListeners.add(0, listener)
        } catch (e: Exception) {

        }

    }

    open fun removeActivityResultListener(listener: ActivityResultListener) {
        try {
            activityResultListeners.remove(listener)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the Google Pay callback so it doesn't outlive this activity.
        GooglePayUtils.clearCallback()
        try {
            // Listeners still waiting for a result are dropped with the activity.
            activityResultListeners.clear()
        } catch (e: Exception) {
        }
    }

    fun attachFragment(transaction: FragmentTransaction, fragment: BaseFragment?) {
        // Does nothing for a null fragment or one not yet added; otherwise it hides the fragment
        // in the given transaction.
        if (fragment == null
                || !fragment.isAdded) return
        transaction.hide(fragment)
    }

    open fun showFragment(transaction: FragmentTransaction, fragment: BaseFragment?, showArgs: Bundle?, @IdRes contentId: Int) {
        // Arguments are set only while the fragment is not yet added. An added fragment is passed
        // to show without new arguments.
        fragment ?: return
        if (fragment.isAdded.not()) {
            showArgs?.let { fragment.arguments = it }
            transaction.add(contentId, fragment)
        } else {
            transaction.show(fragment)
        }
    }

    override fun getPerformanceRecorder(): PagePerformanceRecorder {
        // Returns the same performanceData instance that the lifecycle methods mark.
        return performanceData

    }
}
