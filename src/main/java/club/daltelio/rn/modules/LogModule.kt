/*
 * Bridges React Native JavaScript calls into native logging, analytics, crash reporting and
 * page-tracking services. Each method reads a ReadableMap and settles the JS promise with resolve,
 * never reject. Most methods first turn the map's optional "rootTag" into the hosting activity
 * through the base class helpers. They then pass that activity, or a MainActivity's current
 * fragment, on as the context for stat and trace events. Work that touches views or tracker
 * context is posted to the main thread, and some of those calls resolve the promise inside the
 * posted block. JS error reports also go into a small on-disk history kept by saveLocolErrorInfo.
 */
package club.daltelio.rn.modules

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.exceptions.InvalidStatParamException
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.yytacker.YYTacker
import club.daltelio.rn.RNActivity
import club.daltelio.rn.RNFragment
import club.daltelio.rn.base.ReactNativeJson
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.web.module.log.ThirdPartyLogModule
import club.daltelio.utils.FileUtil
import com.adjust.sdk.Adjust
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.yy.android.yytracker.business.ONEID
import org.json.JSONArray
import org.json.JSONObject

class LogModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    /**
     * JavaScript reaches this module as "RNLog", so renaming it breaks every JS caller.
     */
    override fun getName(): String {
        return "RNLog"
    }

    @ReactMethod
    fun sendAdjustUrl(params: ReadableMap, promise: Promise) {
        val url = if (params.hasKey("url")) {
            params.getString("url")
        } else {
            null
        }
        // A missing "url" key leaves url null, so Adjust is not called but the promise still
        // resolves.
        if (url != null) {
            Adjust.appWillOpenUrl(Uri.parse(url))
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun logJsException(params: ReadableMap, promise: Promise) {
        val errorInfo = params.getString("error")
        val exception = Throwable(errorInfo)
        Crashlytics.recordException(exception)
        ActionLog.logError("rn_log_ex", errorInfo)

        // The promise is settled before the activity handles the error; only MainActivity and
        // RNActivity react, and other activities get just the crash and action logs.
        promise.resolve(null)
        val currentActivity = currentActivity
        when (currentActivity) {
            is MainActivity -> {
                currentActivity.handleFragmentError(errorInfo!!)
            }
            is RNActivity -> {
                currentActivity.scheduleReload(errorInfo!!)
            }
        }
        if (!TextUtils.isEmpty(errorInfo)) {
            saveLocolErrorInfo(errorInfo!!)
        }
    }

    /**
     * Keeps the three most recent JS errors in the cache file "local_js_exception.txt" as a JSON
     * array, newest first, each entry holding errorInfo and a millisecond timeStamp; any read,
     * parse or write failure is printed and swallowed.
     */
    fun saveLocolErrorInfo(errorInfo: String) {
        try {
            val existsContent = FileUtil.readCacheFile("local_js_exception.txt")
            var existsJsonContent: JSONArray? = null
            if (!TextUtils.isEmpty(existsContent)) {
                try {
                    // Unparsable content is discarded, so the history restarts as an empty array
                    // instead of failing the save.
                    existsJsonContent = JSONArray(existsContent)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            if (existsJsonContent == null) {
                existsJsonContent = JSONArray()
            }
            val item = JSONObject()
            val timeStamp = System.currentTimeMillis()
            item.put("errorInfo", errorInfo)
            item.put("timeStamp", timeStamp)

            // Only the newest entry is compared: repeating the latest error is skipped, but an
            // error matching an older entry is stored again.
            if (existsJsonContent.length() > 0) {
                val temp = existsJsonContent.optJSONObject(0)
                if (errorInfo == temp.optString("errorInfo")) {
                    return
                }
            }
            // Rebuilds the array with the new item at index 0 and at most two old items after it;
            // e.g. existing [A, B, C] plus D gives [D, A, B], and C is dropped.
            val newJsonContent = JSONArray()
            newJsonContent.put(0, item)
            for (i in 0 until existsJsonContent.length()) {
                val oldItem = existsJsonContent.optJSONObject(i)
                if (i >= 2) {
                    break
                }
                newJsonContent.put(i + 1, oldItem)
            }
            FileUtil.saveToCacheFile(newJsonContent.toString(), "local_js_exception.txt")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    @ReactMethod
    fun addEvent(event: ReadableMap, promise: Promise) {
        // A missing mid or et is only reported to Crashlytics; the event is still sent.
        if (event.isNull("mid") || event.isNull("et")) {
            Crashlytics.recordException(InvalidStatParamException())
        }
        val activityRef = getTopActivity(getRootTag(event))
        var mid = event.getString("mid")
        if (mid != null && Regex("\\d+\\.\\d+").matches(mid)) {
            val pageId = if (activityRef != null) {
                (activityRef as BaseActivity).traceInfo?.pageId
            } else {
                0
            }
            if (pageId != 0) {
                mid = "1.$pageId.$mid"
            }
        }
        val newEvent = event.toHashMap()
        // The rewritten mid is put back only if the original map had the key, so no mid entry is
        // added to events that lacked one.
        if (newEvent.containsKey("mid")) {
            newEvent["mid"] = mid
        }
        // StatEventManager gets the MainActivity's current fragment when the page lives in a
        // fragment, otherwise the activity itself, as the tracking context.
        ThreadUtils.runOnMainThread {
            val fragment = if (activityRef != null) {
                if (activityRef is MainActivity) {
                    activityRef.getCurrentFragment()
                } else {
                    activityRef as BaseActivity
                }
            } else {
                null
            }
            StatEventManager.addEvent(newEvent, fragment)
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun addMarketingLog(params: ReadableMap, promise: Promise) {
        val context = getTopActivity(getRootTag(params))
        if (context != null && context is BaseActivity) {
            val json = ReactNativeJson.toJsonObject(params)
            val logWrapper = context.getFirebaseAnalytics()
            val facebook = context.getAppEventsLogger()
            // The promise resolves from the tracker's completion callback; when no BaseActivity is
            // found it resolves at once without logging.
            ThirdPartyLogModule(logWrapper, facebook).trackThirdPartyEvent(context, json.toString()) {
                promise.resolve(null)
            }
        } else {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun getLocalCid(params: ReadableMap, promise: Promise) {
        ActionLog.logAction("rn_app_module", "getLocalCid")
        // The tracker session id is what JS receives as the local cid.
        val localCid = StatUtil.getTrackerSessionId()
        promise.resolve(localCid)
    }

    @ReactMethod
    fun getCidSwitch(params: ReadableMap, promise: Promise) {
        ActionLog.logAction("rn_app_module", "getCidSwitch")
        // The switch is fixed at 1 whatever params contain.
        promise.resolve(1)
    }

    @ReactMethod
    fun addFabricLog(params: ReadableMap, promise: Promise) {
        val event = if (params.hasKey("event")) {
            params.getString("event")
        } else {
            null
        }
        if (event != null) {
            val bundle = Bundle()
            val map = if (params.hasKey("params")) {
                params.getMap("params")
            } else {
                null
                }
            // Only String and Number values are copied; Numbers are truncated to Int, so 2.7
            // becomes 2, and booleans, arrays and nested maps are dropped.
            if (map != null) {
                val paramsMap = map.toHashMap()
                for (entry in paramsMap.entries) {
                    val value = entry.value
                    when (value) {
                        is String -> {
                            bundle.putString(entry.key, value)
                        }
                        is Number -> {
                            bundle.putInt(entry.key, value.toInt())
                        }
                    }
                }
            }
            // An event without an "event" name is not logged, yet the promise still resolves.
            Crashlytics.logEvent2(event, bundle)
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun networkStartTime(params: ReadableMap, promise: Promise) {
        val activity = getTopActivity(getRootTag(params))
        // networkStartTime and networkEndTime only mark the BaseActivity's performance recorder;
        // with no BaseActivity found the call does nothing.
        if (activity != null && activity is BaseActivity) {
            activity.performanceRecorder.markNetworkStart()
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun networkEndTime(params: ReadableMap, promise: Promise) {
        val activity = getTopActivity(getRootTag(params))
        if (activity != null && activity is BaseActivity) {
            activity.performanceRecorder.markNetworkEnd()
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun renderFinish(params: ReadableMap, promise: Promise) {
        // The lookup and the resolve both happen in the posted block, so the promise settles only
        // after the render end is marked.
        ThreadUtils.runOnMainThread {
            val activity = getTopActivity(getRootTag(params))
            if (activity != null && activity is BaseActivity) {
                activity.performanceRecorder.markRenderEnd()
            }
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun registerPageID(params: ReadableMap, promise: Promise) {
        val activity = getTopActivity(getRootTag(params))
        if (activity != null && activity is BaseActivity) {
            activity.onPageIdChanged(params.getInt("id"))
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun registerPageUrl(params: ReadableMap, promise: Promise) {
        val activity = getTopActivity(getRootTag(params))
        // The "url" value is passed to onPageTitleChanged as the page title.
        if (activity != null && activity is BaseActivity && params.hasKey("url")) {
            val title = params.getString("url")
            activity.onPageTitleChanged(title!!)
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun registerPageParams(params: ReadableMap, promise: Promise) {
        ThreadUtils.runOnMainThread {
            val activity = getTopActivity(getRootTag(params))
            // Status bar changes apply only when "rootTag" matches the root view currently shown,
            // which is the current RNFragment's root view in MainActivity or the RN container in
            // RNActivity, so a page not on screen leaves the bar alone.
            if (params.hasKey("barStyle") && params.hasKey("rootTag") && activity is BaseActivity) {
                if (activity is MainActivity) {
                    val fragment = activity.getCurrentFragment()
                    if (fragment is RNFragment) {
                        val rootView = fragment.rootView
                        if (rootView != null && rootView.id == params.getInt("rootTag")) {
                            // "light-content" turns the dark status bar off; any other barStyle,
                            // such as "dark-content", turns it on.
                            fragment.setDarkStatusBar("light-content" != params.getString("barStyle"))
                            fragment.setStatusBarWhite()
                        }
                    }
                } else if (activity is RNActivity) {
                    if (activity.rnContainer.id == params.getInt("rootTag")) {
                        activity.setDarkStatusBar("light-content" != params.getString("barStyle"))
                        // RNActivity paints a black status bar using the dark flag just stored.
                        StatusBarUtils.applyStatusBar(
                                activity,
                                StatusBarUtils.StatusBarColor.BLACK,
                                true,
                                activity.isDarkStatusBar
                        )
                    }
                }
            }
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun trace(event: ReadableMap, promise: Promise) {
        // A missing or non-string event_type or mid is swallowed here and later sent as an empty
        // string.
        var eventType: String? = null
        try {
            eventType = event.getString("event_type")
        } catch (e: Exception) {
        }
        var mid: String? = null
        try {
            mid = event.getString("mid")
        } catch (e: Exception) {
        }

        val activity = getTopActivity(getRootTag(event))
        ThreadUtils.runOnMainThread {
            val fragment = if (activity != null) {
                if (activity is MainActivity) {
                    activity.getCurrentFragment()
                } else {
                    activity as BaseActivity
                }
            } else {
                null
            }
            // The optional "extra" map becomes the tracked event's attributes; without it null is
            // passed.
            if (event.hasKey("extra")) {
                val map = event.getMap("extra")
                YYTacker.trackEvent(
                        eventType ?: "",
                        mid ?: "",
                        map?.toHashMap()?.toMap(),
                        fragment
                )
            } else {
                YYTacker.trackEvent(
                        eventType ?: "",
                        mid ?: "",
                        null,
                        fragment
                )
            }
        }
        promise.resolve(null)
    }

    @ReactMethod
    fun adjustWillOpenURL(params: ReadableMap, promise: Promise): Unit {
        if (params.hasKey("url")) {
            Adjust.appWillOpenUrl(Uri.parse(params.getString("url")))
            promise.resolve(null)
        } else {
            // Unlike sendAdjustUrl, a missing "url" resolves with an error map of code
            // ERROR_PARAMETER and an empty message instead of null.
            promise.resolve(getResponse(ERROR_PARAMETER))
        }
    }

    @ReactMethod
    fun updateOneid(params: ReadableMap, promise: Promise): Unit {
        // force stays false when the key is absent or not a boolean; refresh failures are ignored
        // and the promise always resolves with an empty string.
        var force = false
        try {
            force = params.getBoolean("force")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            ONEID.refreshOneId2(force)
        } catch (ignore: Exception) {
        }

        promise.resolve("")
    }
}
