/*
 * Turns raw tracking maps for page impressions, clicks, deep links and background entry into full
 * events and queues them through addLog, then posts batches of stored logs to the stat API. State
 * shared across calls (last page view, last click, current trace, deep-link event, trace id and
 * page counter) links successive prepareEvent calls, so events must be prepared in the order they
 * happen. addEvent runs prepareEvent, builds topics and priority, then serializes the map. upload
 * parses stored logs, passes them through filterUploaded, posts them and, on a non-null response,
 * flags them uploaded.
 */
package club.daltelio.baselibrary.statistic

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.view.IYYTrackView

import com.blankj.utilcode.util.AppUtils
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.applifecycle.AppContext
import com.yy.android.library.kit.util.callback.ValueCallback
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.library.kit.util.rxjava.VoidObserver
import com.yy.android.yytracker.YYTrackUploadCallback
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.business.ONEID
import com.yy.android.yytracker.io.produce.db.TrackerLog
import com.yy.android.yytracker.module.YYTrackModule

import java.util.ArrayList
import java.util.Hashtable
import java.util.UUID

@Deprecated("")
object StatEventManager : YYTrackModule() {
    /**
     * The last prepared impression event; a later impression of a page that is not new reads its
     * url and mid as back information.
     */
    private var lastPageView: MutableMap<String, Any?>? = null
    /**
     * The last deep_link event that carried a pushid; later events with the same tid inherit that
     * pushid.
     */
    private var deepLinkEvent: Map<String, Any?>? = null
    /**
     * Trace info of the page of the last impression, compared with equals so that a page shown
     * again right away gets no back fields.
     */
    private var currentTrace: TraceInfo? = null
    /**
     * The last click event, kept only until the next impression, which may be attributed to it.
     */
    private var clickEvent: Map<String, Any?>? = null
    override fun getModuleName() = "v1"
    private var traceId: UUID = UUID.randomUUID()
        set(value) {
            field = value
        }
    /**
     * Counter starting at 1 that each impression copies into its trace index and then increments,
     * giving 1, 2, 3 and so on until reset.
     */
    private var pageIndex: Int = 1
        set(value) {
            field = value
        }

    private fun resetTraceId() {
        traceId = UUID.randomUUID()
    }

    /**
     * True only when both are non-null and pageId starts with refererId, e.g. "5.3.2" with "5.3"
     * gives true; a null on either side gives false.
     */
    private fun isPrefix(pageId: String?, refererId: String?): Boolean {
        return pageId?.let { refererId?.let { it1 -> pageId.startsWith(it1) } } ?: false
    }

    private fun isImpression(event: Map<String, Any?>): Boolean {
        // Needs et "impression" and a mid of exactly two dot-separated parts: "3.1" counts,
        // "3.1.2" and "3" do not; a mid that is not a String throws here.
        return event["et"] == "impression" && (event["mid"] as String).split(".").size == 2
    }

    override fun upload(logs: ArrayList<TrackerLog>, callback: YYTrackUploadCallback?) {
        val map = ArrayMap<String, Any>()

        val datas = arrayListOf<LinkedTreeMap<*, *>>()
        logs.forEach {
            try {
                // A null content is parsed as an empty object; content that fails to parse is
                // skipped, so datas can be shorter than logs.
                val content = it.content ?: "{}"
                datas.add(JSON.fromJson(content, type = LinkedTreeMap::class.java) ?: LinkedTreeMap<Any, Any>())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        map["events"] = filterUploaded(datas)

        val response = BaseRetrofit.getPrimaryRetrofit().create(TrackApi::class.java).postNativeStat(map)
        response.safeSubscribe(object : ValueObserver<EmptyResponse>() {
            override fun doOnNext(data: EmptyResponse?) {
                // Any non-null body counts as success, and then every log in the batch is flagged,
                // including any that failed to parse.
                val isSuccess = data != null
                if (isSuccess) {
                    logs.forEach { it.uploaded = true }
                    markUploaded(datas)
                }
                callback?.onUploadResult(isSuccess, logs)
            }
        })

        // The same payload is also sent to a second endpoint when CF logging is on; its result is
        // ignored.
        if (YYTracker.instance.config().isCfLogEnabled) {
            val responseCf =
                BaseRetrofit.getPrimaryRetrofit().create(TrackApi::class.java).postStatForCFLog(map, "http://tracking.example/event")
            responseCf.safeSubscribe(VoidObserver())
        }
    }

    @JvmOverloads
    fun addEvent(event: MutableMap<String, *>?, trackPage: IYYTrackView? = null) {
        // Events without et or mid come back null and are dropped; otherwise info is the caller's
        // own map, filled in place.
        val info = prepareEvent(event as MutableMap<String, Any?>?, trackPage) ?: return
        // Compared through toString, so both the string "1" and the number 1 request a flush; the
        // key is removed so it is not stored.
        val flush = info.containsKey("flush") && info["flush"].toString() == "1"
        if (flush) {
            info.remove("flush")
        }

        try {
            // Topics are et, then mid, then for push_arrive the pushid when it is present; a
            // missing et or mid adds an empty string.
            val topics = ArrayList<String>()
            val et: String? = event?.get("et")?.let {
                it as String
            } ?: ""
            topics.add(et ?: "")

            val mid = event?.get("mid") as String?
            topics.add(mid ?: "")

            // Push arrivals, and all events while privacy is allowed, are queued with priority.
            var priority = false
            if (TextUtils.equals(et, "push_arrive")) {
                val pushId = event?.get("pushid") as String? ?: ""
                if (!TextUtils.isEmpty(pushId)) {
                    topics.add(pushId)
                }
                priority = true
            }
            if (YYTracker.instance.config().isPrivacyAllowed) {
                priority = true
            }

            val statInfo = JSON.toJSONString(info)
            if (!TextUtils.isEmpty(statInfo)) {
                addLog(statInfo, topics, flush, priority)
            }
        } catch (e: Exception) {
            // On any failure the event is not queued; the error is logged and reported instead.
            ActionLog.error("event_add", e.message)
            Crashlytics.recordException(e)
        }
    }

    fun prepareEvent(event: MutableMap<String, Any?>?, trackPage: IYYTrackView?): MutableMap<String, Any?>? {
        if (event?.containsKey("et") != true || event.containsKey("mid") != true) {
            return null
        }

        val mid = event["mid"] as String?
        when {
            mid.isNullOrEmpty() -> {
                event["mid"] = defaultMid
            }
            // Placeholder mids are replaced with the default: "undefined.1", "NULL" or "3.[x]" all
            // become "8".
            mid.startsWith("null", true) || mid.startsWith("undefine", true) || mid.contains("[") || mid.contains("]") -> {
                event["mid"] = defaultMid
            }
        }

        val isImpression = isImpression(event)

        // Attribute the new page to the click that opened it
        if (isImpression && clickEvent != null && clickEvent?.get("mid") != null) {
            // Attribution happens once per page: only while fromMid is empty and the click mid
            // starts with the page's referer id, e.g. click "5.3.2" with referer "5.3".
            if (trackPage?.traceInfo?.fromMid.isNullOrEmpty() && isPrefix(clickEvent?.get("mid").toString(), trackPage?.traceInfo?.pageRefererId)) {
                trackPage?.traceInfo?.fromMid = clickEvent?.get("mid") as String
                trackPage?.traceInfo?.fromPvid = clickEvent?.get("pvid") as String? ?: ""
                trackPage?.traceInfo?.fromAm = clickEvent?.get("am") as String? ?: ""
            }
        }

        // Returning to an already shown page: remember the page we came back from
        if (isImpression && lastPageView != null && trackPage?.traceInfo?.isNewPage == false) {
            // Skipped when the same trace was the last impression, so repeated impressions of one
            // page do not point back to themselves.
            if (trackPage.traceInfo != currentTrace) {
                trackPage.traceInfo?.backUrl = lastPageView?.get("url") as String
                trackPage.traceInfo?.backFr = lastPageView?.get("mid") as String
            }
        }

        // Clearing the click here means it can attribute only the first impression after it.
        if (isImpression) {
            clickEvent = null
            currentTrace = trackPage?.traceInfo
        }

        if (isImpression) {
            trackPage?.traceInfo?.index = pageIndex
            trackPage?.traceInfo?.showTime = System.currentTimeMillis()
            pageIndex++
        }

        if (event["et"] == "click") {
            clickEvent = event
        }

        // The default tid is the shared traceId, which changes only in reset.
        if (!event.containsKey("tid")) {
            event["tid"] = traceId
        }

        if (event["pushid"] != null && event["et"] == "deep_link") {
            deepLinkEvent = event
        }

        // Because tid was just filled in, this matches only when a deep-link event with the same
        // tid is stored; that event itself also matches.
        if (event["tid"] == deepLinkEvent?.get("tid")) {
            event["pushid"] = deepLinkEvent?.get("pushid").toString()
        }
        // Push-related events fall back to the default mid "8" for fmid, all others to an empty
        // string.
        if (event["pushid"] != null) {
            event["fmid"] = trackPage?.traceInfo?.fromMid ?: defaultMid
        } else {
            event["fmid"] = trackPage?.traceInfo?.fromMid ?: ""
        }
        if (!event.containsKey("ts")) {
            event["ts"] = StatUtil.getCurrentTime()
        }
        val url = when {
            event.containsKey("url") && event["url"] is String -> event["url"] as String?
            else -> trackPage?.pageUrl
        }
        // An event with mid "8.1" and no url gets "index"; any url is URL-encoded, and a null one
        // becomes an empty string.
        val entryUrl = (if (url.isNullOrEmpty() && event["mid"] == "8.1") "index" else url)
            ?.let { TextHandleUtils.urlEncode(it) } ?: ""
        event["url"] = entryUrl
        if (!event.containsKey("fr")) {
            event["fr"] = trackPage?.traceInfo?.pageRefererId ?: ""
        }
        event["ref"] = trackPage?.traceInfo?.refererUrl?.let { TextHandleUtils.urlEncode(it) } ?: ""
        event["fpvid"] = trackPage?.traceInfo?.fromPvid ?: ""
        event["fam"] = trackPage?.traceInfo?.fromAm ?: ""
        // Without trace info the page index defaults to 1.
        event["in"] = trackPage?.traceInfo?.index ?: 1
        event["backfr"] = trackPage?.traceInfo?.backFr ?: ""
        event["backurl"] = trackPage?.traceInfo?.backUrl?.let { TextHandleUtils.urlEncode(it) } ?: ""
        val extProxy = YYTracker.instance.config().extProxy
        val versionCode = extProxy?.versionCode
        // A versionCode of -1 is treated the same as having none.
        if (versionCode != null && versionCode != -1) {
            event["privacy_prot"] = versionCode
        }

        event["cid"] = StatUtil.getTrackerSessionId()

        event["oneid"] = ONEID.getOneId()
        addUniqueId(event)

        // Stored only after every field is filled in, so the next impression sees the final url
        // and mid.
        if (isImpression) {
            lastPageView = event
        }

        // After its first impression the page is no longer new, so later impressions of it take
        // the back-information branch above.
        if (isImpression) {
            trackPage?.traceInfo?.isNewPage = false
        }

        if (isImpression && AppUtils.isAppDebug()) {
            Log.d("pageView", "v1" + ", et = " + event["et"] + ", url = " + event["url"] + ", mid = "
                    + event["mid"] + ", ac = " + AppContext.instance.currentActivity?.javaClass?.simpleName)
        }
        return event
    }

    fun trackBackground(activity: Activity) {
        var pageId: Int
        var url: String?
        if (activity is IYYTrackView) {
            // The page id comes from the trace info when set, else from the activity; the url
            // falls back from pageUrl to the trace url, to the referrer, to "".
            pageId = activity.traceInfo?.pageId ?: activity.pageId
            url = if (activity.pageUrl != null) {
                activity.pageUrl
            } else if (activity.traceInfo?.url != null) {
                activity.traceInfo?.url
            } else {
                activity.pageReferrer ?: ""
            }
            // Only pages with a positive id emit enter_background; it uses mid "8", so it is never
            // an impression and leaves the page state alone.
            if (pageId > 0) {
                val events = Hashtable<String, Any?>()
                events["mid"] = defaultMid
                events["et"] = "enter_background"
                events["url"] = url
                addEvent(events, activity)
            }
        } else {
            ActionLog.warn("event_background", "activity is not  BaseActivity")
        }
    }

    fun reset() {
        // Restarts page numbering at 1 and picks a fresh trace id for events that bring no tid.
        pageIndex = 1
        resetTraceId()
    }

    /**
     * Uploads the pending events now instead of at the next upload interval.
     */
    fun flushEvents() {
        YYTracker.instance.getConsumer().consume(emptyList(), true)
    }

    fun setFlushCallback(callback: ValueCallback<Boolean>? = null) {

    }

    val defaultMid = "8"
}
