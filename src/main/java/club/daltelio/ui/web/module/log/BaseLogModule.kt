/*
 * Base for bridge modules that forward analytics events. Subclasses call these helpers from
 * execute, and each helper delegates to the LogEventAnalysis singleton, passing the Firebase
 * instance or Facebook logger given at construction where the call needs one.
 */
package club.daltelio.ui.web.module.log

import android.os.Bundle
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.ui.web.module.BaseModule
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import java.util.Hashtable

abstract class BaseLogModule<T>(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val logger: AppEventsLogger
) : BaseModule<T> {

    fun logEvent(eventName: String, bundle: Bundle?) {
        // A purchase is also queued to StatEventManager as a fixed monitoring map, before it goes
        // to Firebase like every other event.
        if (eventName == "purchase") {
            val map = Hashtable<String, Any>()
            map["mid"] = "8.11.999.1"
            map["et"] = "monitor"
            map["p"] = 5
            // A null bundle is recorded as the text "null".
            map["info"] = bundle.toString()
            StatEventManager.addEvent(map)
        }
        LogEventAnalysis.getInstance().logFirebaseEvent(firebaseAnalytics, eventName, bundle)
    }

    fun logAnalyticsEvent(eventName: String, bundle: Bundle?) {
        LogEventAnalysis.getInstance().logAdjustEventWithParams(eventName, bundle)
    }

    fun logValueEvent(eventName: String, revenue: Double, currency: String?, bundle: Bundle) {
        // A null currency is sent as an empty string.
        LogEventAnalysis.getInstance().logAdjustRevenueEvent(eventName, revenue, currency.orEmpty(), bundle)
    }

    fun logFacebookEvent(eventName: String, bundle: Bundle) {
        LogEventAnalysis.getInstance().logFacebookEventWithParams(logger, eventName, bundle)
    }

    fun logFacebookSimpleEvent(eventName: String) {
        LogEventAnalysis.getInstance().logFacebookEvent(logger, eventName)
    }

    /**
     * Both overrides only delegate to the BaseModule defaults.
     */
    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)
    }

    @Deprecated("")
    override fun buildJsonResult(code: Int, message: String?): JsonObject {
        return super.buildJsonResult(code, message)
    }
}
