/*
 * Adds two kinds of entries to the tracker module and uploads them; the two kinds differ only in
 * the key their type is stored under. addEvent builds a flat map from the arguments, the optional
 * page, and the current session, time and ids, then serialises it to JSON and hands it to addLog.
 * When the tracker calls upload with stored logs, each JSON string is parsed back into a map. The
 * events then go out with one shared block of device details, and the result is reported through
 * the callback.
 */
package club.daltelio.baselibrary.yytacker

import android.app.Activity
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.view.IYYTrackView
import club.daltelio.baselibrary.yytacker.constants.YYTackerImmutableInfo
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.yytracker.YYTrackUploadCallback
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.business.ONEID
import com.yy.android.yytracker.io.produce.db.TrackerLog
import com.yy.android.yytracker.module.YYTrackModule
import java.util.UUID

/**
 * The "v2" tracker module: behaviour events (trackEvent) and log events (logEvent), uploaded in
 * batches to `/trace` together with the device's fixed info.
 */
object YYTacker : YYTrackModule() {

    override fun getModuleName() = "v2"

    @JvmOverloads
    fun trackEvent(eventType: String, mid: String, extra: Map<*, *>?, trackView: IYYTrackView? = null) {
        addEvent("event_type", eventType, mid, extra, trackView)
    }

    @JvmOverloads
    fun logEvent(logType: String, mid: String, extra: Map<*, *>?, trackView: IYYTrackView? = null) {
        addEvent("log_type", logType, mid, extra, trackView)
    }

    /**
     * A new session starts when the app comes back to the foreground.
     */
    fun resetSession() {
        // Every event built after this carries the new id in session_id, because addEvent reads
        // the id each time.
        YYTackerImmutableInfo.sessionId = UUID.randomUUID()
    }

    fun trackEnterBackground(activity: Activity) {
        // The app id is passed as mid. The page fields are filled only when the activity
        // implements IYYTrackView; otherwise they are null.
        trackEvent("enter_background", YYTracker.instance.appId, null, activity as? IYYTrackView)
    }

    private fun addEvent(typeKey: String, type: String, mid: String, extra: Map<*, *>?, trackView: IYYTrackView?) {
        // extra, page_id and url may each be null, and the map keeps null values.
        val event = HashMap<String, Any?>()
        event[typeKey] = type
        event["mid"] = mid
        event["extra"] = extra
        event["page_id"] = trackView?.pageId
        event["url"] = trackView?.pageUrl
        event["ts"] = StatUtil.getCurrentTime()
        event["session_id"] = YYTackerImmutableInfo.sessionId.toString()
        event["oneid"] = ONEID.getOneId()
        event["cid"] = StatUtil.getTrackerSessionId()
        addUniqueId(event)
        // As in v1, events are kept in the database only once the user has accepted the privacy
        // terms; before that they are uploaded from memory.
        addLog(JSON.toJSONString(event), arrayListOf(type, mid), false, YYTracker.instance.config().isPrivacyAllowed)
    }

    override fun upload(logs: ArrayList<TrackerLog>, callback: YYTrackUploadCallback?) {
        val events = ArrayList<LinkedTreeMap<*, *>>()
        // A null content is parsed as an empty object, and a null parse result is skipped, so
        // events may hold fewer entries than logs.
        logs.forEach { log ->
            JSON.fromJson(log.content ?: "{}", LinkedTreeMap::class.java)?.let { events.add(it) }
        }
        val body = HashMap<String, Any?>()
        // The device details are read fresh on each upload and sent once per batch rather than
        // once per event.
        body["common"] = mapOf(
            "pv" to YYTackerImmutableInfo.protocolVersion,
            "os" to YYTackerImmutableInfo.osVersion,
            "app_version" to YYTackerImmutableInfo.appVersion,
            "device_model" to YYTackerImmutableInfo.deviceModel,
            "platform" to YYTackerImmutableInfo.platformCode,
            "screen" to "${YYTackerImmutableInfo.screenWidth}x${YYTackerImmutableInfo.screenHeight}",
            "lib_version" to YYTackerImmutableInfo.libraryVersion,
            "lat" to YYTackerImmutableInfo.latitude,
            "lng" to YYTackerImmutableInfo.longitude,
            "google_ads_id" to YYTackerImmutableInfo.getGoogleAdsId(),
            "adjust_adid" to YYTackerImmutableInfo.getAdjustAdid(),
            "did" to YYTackerImmutableInfo.getProxyDeviceId()
        )
        body["events"] = filterUploaded(events)
        BaseRetrofit.getPrimaryRetrofit().create(TrackApi::class.java).postNativeStat(body)
            .safeSubscribe(object : ValueObserver<EmptyResponse>() {
                override fun doOnNext(data: EmptyResponse?) {
                    // An error also arrives here, as null.
                    if (data != null) {
                        // Events are marked only on success. The callback gets the full logs list
                        // either way, together with the success flag.
                        markUploaded(events)
                    }
                    callback?.onUploadResult(data != null, logs)
                }
            })
    }
}
