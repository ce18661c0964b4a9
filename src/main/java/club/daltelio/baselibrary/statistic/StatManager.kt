/*
 * Collects statistic events in a shared in-memory queue and sends them in batches to the
 * deprecated "native" endpoint. Callers pass events to trackEvent, which fills in default fields,
 * enqueues them, and starts a flush once the queue holds five or more. A repeating timer also
 * flushes every 20 seconds. Each flush runs uploadEvents on an AsyncTask thread, which snapshots
 * and clears the queue and posts the events. If the request fails, the snapshot is put back into
 * the queue for the next flush.
 */
package club.daltelio.baselibrary.statistic

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.exceptions.InvalidStatParamException
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.view.IYYTrackView

import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import java.util.Vector

import org.json.JSONArray
import org.json.JSONObject

/**
 * [StatManager]不再维护
 */
@Deprecated("")
object StatManager {

    private val events = Vector<Hashtable<String, Any>>()



    private class FlushEventsTimerTask : TimerTask() {
        override fun run() {
            FlushEventsTask().execute()
        }
    }

    private class FlushEventsTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Skips the network call when nothing is queued, so timer ticks with no events send
            // nothing.
            if (events.isEmpty()) {
                return null
            }
            try {
                uploadEvents()
            } catch (e: Exception) {
                ActionLog.log("stat_flush", e.message)
                Crashlytics.recordException(e)
            }

            return null
        }
    }

    init {
        // The timer starts when the object is first used; the first flush runs 20000 ms later and
        // then every 20000 ms.
        Timer().schedule(FlushEventsTimerTask(), 20000, 20000)
    }

    @Synchronized
    private fun restoreEvents(eventsClone: Vector<Hashtable<String, Any>>) {
        events.addAll(eventsClone)
    }

    @Synchronized
    private fun uploadEvents() {
        val jsonArray = JSONArray()
        // The snapshot outlives the clear below, so the same events can be re-queued if the
        // request fails.
        val vector = events.clone() as Vector<Hashtable<String, Any>>
        for (entry in vector) {
            val jsonObject = JSONObject()
            entry.forEach { ht ->
                jsonObject.put(ht.key, ht.value)
            }
            jsonArray.put(jsonObject)
        }
        val body = ArrayMap<String, String>()

        body["events"] = jsonArray.toString()
        // Clearing happens before the request finishes, so events tracked in the meantime go into
        // a fresh batch.
        events.clear()
        val trackService = BaseRetrofit.getPrimaryRetrofit().create(TrackApi::class.java)
        trackService.traceNativeStat(body)
            .subscribe({ }) {
                //消息重发
                restoreEvents(vector)
            }
    }

    @Synchronized
    fun trackEvent(event: Hashtable<String, Any>?, context: Context?) {
        // The keys "et", "o" and "ot" are required; a null event or one missing any of them throws
        // before anything is queued.
        if (event == null || !event.containsKey("et") || !event.containsKey("o") || !event.containsKey("ot")) {
            throw InvalidStatParamException()
        }
        //补齐默认信息
        if (!event.containsKey("uid")) {
            event["uid"] = StatUtil.getUid()
        }
        if (!event.containsKey("cid")) {
            event["cid"] = StatUtil.getTrackerSessionId()
        }
        if (!event.containsKey("g")) {
            event["g"] = StatUtil.getGender()
        }
        if (!event.containsKey("cc")) {
            event["cc"] = StatUtil.getCountryCode()
        }
        if (!event.containsKey("nt")) {
            event["nt"] = StatUtil.getNetworkType()
        }
        if (!event.containsKey("ts")) {
            event["ts"] = StatUtil.getCurrentTime()
        }
        if (!event.containsKey("did")) {
            event["did"] = StatUtil.getTrackerDeviceId()
        }

        // "fr" is filled only when the context is an IYYTrackView whose title is non-empty.
        if (!event.containsKey("fr") && context is IYYTrackView && !TextUtils.isEmpty(context.title)) {
            event["fr"] = context.title
        }

        addExtraFields(event)

        events.add(event)
        // The flush check runs after the event is added, so the fifth queued event triggers an
        // upload.
        if (events.size >= 5) {
            flushEvents()
        }
    }

    fun flushEvents() {
        FlushEventsTask().execute()
    }

    private fun addExtraFields(event: Hashtable<String, Any>) {
    }
}
