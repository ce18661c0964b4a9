package club.daltelio.baselibrary.statistic.utils

import android.os.Build
import android.util.ArrayMap
import android.view.View
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.view.IYYTrackView
import club.daltelio.baselibrary.yytacker.YYTacker
import com.yy.android.yytracker.R
import java.util.Hashtable

/**
 * Stat add event util
 * 上报事件的工具类
 */
object StatAddEventUtil {
    /**
     * Report event
     * 处理mid规则
     *
     * @param v 事件所在视图
     * @param viewId 事件关联视图
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @param tabId tabid
     * @param eventType 事件类型
     * @param compId 是否对复用View中特定Item统计
     * @param pageId 用于解决特殊情况下无法获取页面或tab的情景
     * @return void
     */
    @JvmOverloads
    @JvmStatic
    fun reportEvent(v: View? = null, viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>? = Hashtable(), tabId: Int = -1,
                    eventType: String = "click", compId: Boolean = false, pageId: Int? = null) {

        // A zero page, tab or view id makes buildEventId return null, and then nothing is
        // reported.
        val mid = buildEventId(v, viewId, tabId, compId, baseView, pageId) ?: return

        // A passed table is reused, not copied, so its et and mid entries are overwritten in
        // place.
        val realData = data ?: Hashtable()

        realData["et"] = eventType
        realData["mid"] = mid
        // 添加事件
        StatEventManager.addEvent(realData, baseView)

    }

    /**
     * 根据ID生成MID
     */
    private fun buildEventId(v: View?, viewId: Int, tabId: Int, compId: Boolean,
                             baseView: IYYTrackView, pageId: Int?): String? {
        // 是否对复用View中特定Item统计
        val compIdBuild = if (compId) viewId else 0

        // 规则tabId字段传了-1，说明需要去父view查找
        var realTabId = tabId
        // A tabId of -1 means the tab id is read from the module_id tag on the view or its nearest
        // tagged ancestor. Without a view, -1 stays and appears in the mid.
        if (tabId == -1 && v != null) {
            realTabId = this.findTagInParents(v, R.id.module_id)
        }

        // An explicit pageId takes priority over the page's own id.
        val realPageId = pageId ?: baseView.pageId

        // 当父 view需要查找tabId时，compId 也需要单独寻找
        var realViewId = viewId
        // With compId, the view segment comes from the component_id tag, and the passed viewId
        // becomes an extra trailing segment.
        if (compId && v != null) {
            realViewId = this.findTagInParents(v, R.id.component_id)
        }
        // 拦截下，页面id、tabId、viewId不能为0
        if (realPageId == 0 || realTabId == 0 || realViewId == 0) {
            return null
        }

        return "8." + realPageId + "." + realTabId + "." + realViewId + (if (compId && compIdBuild > 0) ".$compIdBuild" else "")
    }

    /**
     * 父view查找tabId,compId
     *
     */
    @JvmStatic
    fun findTagInParents(v: View, id: Int): Int {
        // The view's own tag is checked first, then each ancestor until a tag is found or the
        // parent is no longer a View.
        var tagId = v.getTag(id)
        var parent = v.parent

        // 寻找字段
        while (tagId == null && parent is View) {
            tagId = parent.getTag(id)
            parent = (parent as View).parent
        }

        // Returns 0 when no tag is found. A tag that is not an Int throws ClassCastException.
        return tagId?.let { it as Int } ?: 0
    }

    /**
     * 上报页面停留时间
     */
    @JvmStatic
    fun reportStay(baseView: IYYTrackView) {
        // Without a recorded show time, there is no stay to measure.
        if (baseView.traceInfo?.showTime == null) {
            return
        }
        val pageId = baseView.traceInfo?.pageId ?: StatUtil.getPageIdOf(baseView)
        // A show time of 0 or less gives dur 0, which the check below rejects.
        val dur = if ((baseView.traceInfo!!.showTime!! > 0)) {
            System.currentTimeMillis() - baseView.traceInfo!!.showTime!!
        } else {
            0L
        }
        // The page-level mid has no tab or view part, for example "8.12".
        val realMid = "8.${pageId}"

        if (pageId > 0 && dur > 0) {
            val map = Hashtable<String, Any>()
            map["dur"] = dur
            map["mid"] = realMid
            map["et"] = "stay"
            StatEventManager.addEvent(map, baseView)
        }
    }

    /**
     * 页面曝光上报
     *
     */
    @JvmStatic
    fun reportImpression(baseView: IYYTrackView) {
        // 自定义pageId优先级最高，如果不存在，会检测声明周期阶段是否存在pageId
        val pageId = baseView.traceInfo?.pageId ?: StatUtil.getPageIdOf(baseView)
        // A page id of 0 or less means no page could be resolved, so the impression is skipped.
        if (pageId > 0) {
            val map = Hashtable<String, Any>()
            map["mid"] = "8.${pageId}"
            map["et"] = "impression"
            // Failures from addEvent are logged and swallowed, so an impression never crashes the
            // page.
            try {
                StatEventManager.addEvent(map, baseView)
            } catch (th: Throwable) {
                ActionLog.log("event_impression", th.message)
                th.printStackTrace()
            }

        }
    }

    /**
     * Report click
     *
     * 此处tabId 默认传-1
     *
     * @param viewId view id
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @param tabId tabid
     * @return Unit
     */
    @JvmStatic
    fun reportClick(viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>? = Hashtable(), tabId: Int = -1) {
        // No view is passed, so a tabId of -1 cannot be looked up and stays -1 in the mid.
        this.reportEvent(null, viewId, baseView, data, tabId, "click", false)
    }


    /**
     * Report event with event type
     *
     * @param viewId view id
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @param tabId tabid
     * @param eventType 事件类型
     * @return Unit
     */
    @JvmStatic
    fun reportTypedEvent(viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>? =Hashtable(), tabId: Int = -1, eventType: String = "click", compId: Boolean = false) {
        this.reportEvent(null, viewId, baseView, data, tabId, eventType, compId)
    }


    /**
     * Report deep link
     *
     * @param linkType 链接类型
     * @param newUrl 新链接
     * @param pushId push id
     * @return Unit
     */
    @JvmStatic
    fun reportDeepLink(linkType: String?, newUrl: String?, pushId: String?) {
        // Both link type and url are required. pushid is only added when present.
        if (linkType != null && newUrl != null) {
            val data = Hashtable<String, Any>()
            data["url"] = newUrl!!
            pushId?.let { data["pushid"] = it }
            data["linktype"] = linkType!!
            YYTacker.trackEvent("deep_link", "", data)
        }
    }

    /**
     * Report rn state
     *
     * @param state 状态
     * @param rnName rn name
     * @param rnVersion 版本
     * @param fromVersion 旧版本
     * @return Unit
     */
    @JvmStatic
    fun reportRnState(state: String, rnName: String? = null, rnVersion: String? = null,
                      otherMsg: Map<String, Any>? = null, fromVersion: String = "") {
        val data = Hashtable<String, Any>()
        data["et"] = "rn_status"
        data["mid"] = "8"
        data["state"] = state

        val info = ArrayMap<String, Any>()

        rnName?.let { info["name"] = it!! }
        rnVersion?.let { info["rnVersion"] = it!! }

        // An empty fromVersion means the key is left out.
        if (fromVersion != "") {
            info["fromVersion"] = fromVersion
        }

        // Added last, so these entries overwrite name, rnVersion or fromVersion when they share a
        // key.
        otherMsg?.let { info.putAll(otherMsg!!) }

        data["info"] = info
        // 添加事件
        StatEventManager.addEvent(data, null)
    }

    /**
     * Report rn load
     *
     * @param state 状态
     * @param rnVersion 版本
     * @param time 时间
     * @param otherMsg 大小
     * @param fromVersion 旧版本
     * @return Unit
     */
    @JvmStatic
    fun reportRnLoad(state: String, rnVersion: String, time: Long = -1, otherMsg: Long = 0, fromVersion: String = "") {
        val data = Hashtable<String, Any>()
        data["et"] = "rn_status"
        data["mid"] = "8"
        data["state"] = state

        // The defaults of -1 and 0 mean "unknown". Only positive values are sent, and otherMsg is
        // sent as size.
        if (time > 0) {
            data["dur"] = time
        }

        val info = ArrayMap<String, Any>()

        info["version"] = rnVersion
        if (otherMsg > 0) {
            info["size"] = otherMsg
        }
        if (fromVersion != "") {
            info["fromVersion"] = fromVersion
        }

        data["info"] = info
        // 添加事件
        StatEventManager.addEvent(data, null)
    }

    /**
     * Report build info
     *
     * 上报 Build.ID 信息
     *
     * @return Unit
     */
    @JvmStatic
    fun reportBuildInfo() {
        val data = Hashtable<String, Any>()
        data["et"] = "build"
        data["mid"] = "8"
        data["info"] = "Build/" +Build.ID

        StatEventManager.addEvent(data, null)

    }

    /**
     * Report app update
     *
     * @param state 状态
     * @param force force
     * @param siftPercent 安装状态
     * @return Unit
     */
    fun reportAppUpdate(state: String, force: Boolean, siftPercent: Int? = null) {
        val data = Hashtable<String, Any>()
        data["et"] = "app_update"
        data["mid"] = "8"
        data["state"] = state
        data["force"] = force

        // install_status is only present when a value is given.
        siftPercent?.let { data["install_status"] = it }

        StatEventManager.addEvent(data, null)
    }


    /**
     * Report view
     *
     * @param v 事件所在视图
     * @param viewId view id
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @return Unit
     */
    @JvmStatic
    @JvmOverloads
    fun reportView(v: View?, viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>?) {
        // Uses the defaults: tabId -1, resolved from the view's parents, and event type "click".
        this.reportEvent(v, viewId, baseView, data)

    }

    /**
     * Report view at
     *
     * @param v 事件所在视图
     * @param viewId view id
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @param tabId tabid
     * @return Unit
     */
    @JvmStatic
    @JvmOverloads
    fun reportViewAt(v: View?, viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>?, tabId: Int) {
        this.reportEvent(v, viewId, baseView, data, tabId)
    }

    /**
     * Report view event
     *
     * @param v 事件所在视图
     * @param viewId view id
     * @param baseView 当前页面(用于获取页面、tab)
     * @param data 其它参数
     * @param tabId tabid
     * @param eventType 事件类型
     * @return Unit
     */
    @JvmStatic
    @JvmOverloads
    fun reportViewEvent(v: View?, viewId: Int, baseView: IYYTrackView, data: Hashtable<String, Any>?, tabId: Int, eventType: String) {
        this.reportEvent(v, viewId, baseView, data, tabId, eventType)
    }
}
