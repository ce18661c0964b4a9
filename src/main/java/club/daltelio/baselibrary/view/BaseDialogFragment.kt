/*
 * Base dialog fragment that fills the IBaseView page contract with defaults and runs a fixed setup
 * order. onAttach keeps the context that getContext returns, onCreate builds the trace record
 * linking this page to its hosting activity, and onCreateView inflates the layout.
 * onActivityCreated then runs initData, initView and initListeners in that order. Subclasses
 * override these hooks and the page getters, while the Rx lifecycle events come from
 * RxDialogFragment.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.PagePerformanceRecorder
import club.daltelio.baselibrary.statistic.PerformanceStatisticsUtils
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.widget.BaseWebView

import kotlin.jvm.JvmField

abstract class BaseDialogFragment : RxDialogFragment(), IBaseView {

    @JvmField
    protected val performanceData = PerformanceStatisticsUtils.PerformancePageData(this)
    private lateinit var attachedContext: Context
    /**
     * Stays 0 until setLayoutResId is called, and getPageId reports this value.
     */
    private var layoutResId: Int = 0
    private lateinit var traceInfo: TraceInfo

    override fun getPageId(): Int {
        return layoutResId
    }

    /**
     * Reads context, so it must run after onAttach, which onCreate guarantees. With no
     * BaseActivity host, or a host with no trace, the previous page id stays 0 and the previous
     * URL stays null.
     */
    open fun createTraceInfo() {
        var preRec = 0
        var preUrl: String? = null
        // Chain the trace from the hosting activity when it has one
        if (context is BaseActivity && (context as BaseActivity).getTraceInfo() != null) {
            val preTraceInfo = (context as BaseActivity).getTraceInfo()!!
            preRec = preTraceInfo.pageId
            preUrl = preTraceInfo.url
        }

        val curRec = StatUtil.getPageIdOf(this)
        traceInfo = TraceInfo(preRec, curRec, preUrl, getPageUrl())
    }

    open fun initListeners(){

    }

    open fun initData(){

    }

    open fun initView(){

    }

    open fun setLayoutResId(resId: Int) {
        layoutResId = resId
    }

    open fun initTrace() {
        createTraceInfo()
    }

    override fun getPerformanceRecorder(): PagePerformanceRecorder {
        return performanceData
    }

    /**
     * Throws if read before onAttach, because attachedContext is lateinit.
     */
    override fun getContext(): Context {
        return attachedContext
    }

    override fun evaluateScript(message: String) {

    }

    override fun isAlive(): Boolean {
        return isAdded && !isHidden
    }

    /**
     * initData runs first so that anything it creates, such as a presenter, exists before views
     * and listeners are set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
        initListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTrace()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun getTraceInfo(): TraceInfo {
        return traceInfo
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getWebView(): BaseWebView? {
        return null
    }

    override fun showLoadingState() {

    }

    override fun getPageName(): String? {
        return null
    }

    override fun getPageUrl(): String {
        return ""
    }

    override fun hideLoadingState() {

    }

    override fun getPageReferrer(): String? {
        return null
    }

}
