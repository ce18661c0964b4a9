/*
 * Base fragment that orders its setup hooks along the fragment lifecycle, caches view lookups
 * until the view is destroyed, and turns visibility changes into tracking events. Visibility comes
 * from two sources, resume/pause and show/hide, and each callback checks isHidden, so a page
 * counts as shown only while it is both resumed and not hidden. updateTraceInfo links this page to
 * the trace of its hosting BaseActivity, and the page id comes from the PageId annotation.
 * EventBus registration is opt-in, through registerEventBus and unregisterEventBus.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.PagePerformanceRecorder
import club.daltelio.baselibrary.statistic.PerformanceStatisticsUtils
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.widget.BaseWebView
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's fragments: inflates getLayoutResId, then runs initData (onCreate), initView,
 * updateTraceInfo and onViewReady (onViewCreated). onPageShown/onPageHidden follow resume, pause
 * and hide; a shown page reports an impression and a hidden one its stay, when tracking is on.
 */
abstract class BaseFragment : RxFragment(), IBaseView {

    @JvmField
    var traceInfo: TraceInfo? = null

    /**
     * Created together with the fragment, so it exists before any lifecycle callback;
     * getPerformanceRecorder returns it.
     */
    @JvmField
    protected val performanceData = PerformanceStatisticsUtils.PerformancePageData(this)

    /**
     * Set in onAttach. Reading it, also through getContext, before attach throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs before any view exists, so it must not touch views; BaseMVPFragment
        // creates its presenter here.
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first, so RxFragment has already emitted CREATE_VIEW before initView and
        // onViewReady run.
        super.onViewCreated(view, savedInstanceState)
        initView()
        updateTraceInfo()
        onViewReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is torn down, so a recreated view never gets views from the old
        // hierarchy.
        clearViewCache()
    }

    open fun initData() {
    }

    open fun initView() {
    }

    open fun onViewReady() {
    }

    /**
     * Keyed by view id; emptied in onDestroyView.
     */
    private val cachedViews = HashMap<Int, View>()

    /**
     * Looks the id up in this fragment's view once and keeps it; a missing view is not kept.
     */
    open fun findCachedView(id: Int): View? =
        cachedViews[id] ?: view?.findViewById<View>(id)?.also { cachedViews[id] = it }

    /**
     * Drops the kept views, e.g. when the view hierarchy is destroyed.
     */
    open fun clearViewCache() {
        cachedViews.clear()
    }

    /**
     * Chains the trace from the hosting activity; subclasses tag their views' module ids after it.
     */
    open fun updateTraceInfo() {
        // Null when the host is not a BaseActivity or has no trace, which gives a referring page
        // id of 0 and a null referring url.
        val pre = (activity as? BaseActivity)?.getTraceInfo()
        traceInfo = TraceInfo(pre?.pageId ?: 0, getPageId(), pre?.url, getPageUrl())
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment is resumed along with its activity, so it is skipped here and reported
        // by onHiddenChanged when it is shown.
        if (!isHidden) onPageShown()
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: a hidden page already reported its stay when it was hidden, so it is
        // not counted again.
        if (!isHidden) onPageHidden()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide arrive without a resume or pause, so the page events are raised here.
        if (hidden) onPageHidden() else onPageShown()
    }

    open fun onPageShown() {
        if (isTrackEnabled()) StatAddEventUtil.reportImpression(this)
    }

    open fun onPageHidden() {
        // Goes through addStatEvent, so a subclass can change the stay report alone.
        addStatEvent()
    }

    /**
     * A subclass returns false to stop both the impression and the stay reports.
     */
    open fun isTrackEnabled(): Boolean = true

    /**
     * Reports how long this page was shown.
     */
    open fun addStatEvent() {
        if (isTrackEnabled()) StatAddEventUtil.reportStay(this)
    }

    open fun setStatusBarWhite() {
        StatusBarUtils.applyStatusBar(activity, StatusBarUtils.StatusBarColor.WHITE, false, true)
    }

    open fun onPageIdChanged(pageId: Int) {
    }

    open fun onTitleChanged(title: String?) {
    }

    fun registerEventBus() {
        // EventBus throws when the same subscriber registers twice, hence the check first. Other
        // registration errors, such as a class with no subscriber methods, are logged rather than
        // thrown.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this)
            } catch (e: Exception) {
                ActionLog.writeLog("BaseFragment_register", e.message)
            }
        }
    }

    fun unregisterEventBus() {
        // Guarded, so it can be called when the fragment never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getPageId(): Int {
        // A subclass without a PageId annotation gets 0.
        return javaClass.getAnnotation(PageId::class.java)?.value ?: 0
    }

    override fun getTraceInfo(): TraceInfo? = traceInfo

    override fun getPerformanceRecorder(): PagePerformanceRecorder = performanceData

    override fun getContext(): Context = mContext

    /**
     * True from the time the fragment is added until it is removed or detached.
     */
    override fun isAlive(): Boolean = isAdded && !isDetached

    /**
     * No-op by default; a subclass that shows a loading state overrides both this and
     * hideLoadingState.
     */
    override fun showLoadingState() {
    }

    override fun hideLoadingState() {
    }

    override fun getPageUrl(): String? = null

    override fun getPageName(): String? = null

    override fun getPageReferrer(): String? = null

    override fun getTitle(): CharSequence? = null

    override fun getWebView(): BaseWebView? = null

    override fun evaluateScript(message: String) {
    }
}
