/*
 * Takes a JSON event request from the JS bridge and passes it on to up to three logging calls
 * inherited from BaseLogModule. trackThirdPartyEvent parses the string and reads one event name
 * each from the "firebase", "facebook" and "adjust_android" keys of the "event" object. It then
 * turns the shared "params" object into an Android Bundle: numbers become doubles for the facebook
 * and firebase calls and plain decimal strings for the adjust_android call, which also takes out
 * revenue and currency. The bridge callback gets a JSON result with code 0 or 1, and the raw
 * string may also be posted to a cflog host.
 */
package club.daltelio.ui.web.module.log

import android.os.Bundle
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.TrackApi
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.IBaseView
import com.blankj.utilcode.util.LogUtils
import com.facebook.appevents.AppEventsLogger
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.internal.functions.Functions
import java.math.BigDecimal

class ThirdPartyLogModule(firebaseAnalytics: FirebaseAnalytics, logger: AppEventsLogger) : BaseLogModule<String>(firebaseAnalytics, logger) {
    private fun logException(throwable: Throwable) {
        LogUtils.e(throwable)
    }

    /**
     * Copies "params" into a Bundle with every number written as a plain decimal string, because
     * BigDecimal turns a JSON number such as 1e3 into "1000" rather than scientific notation.
     * Booleans and JSON nulls are dropped, and arrays and objects go through putNestedStringValue.
     * Without a "params" key the Bundle is empty.
     */
    private fun buildStringParamBundle(jsonObject: JsonObject): Bundle {
        val result = Bundle()
        if (jsonObject.has("params")) {
            val paramsJsonObject = jsonObject.getAsJsonObject("params")
            paramsJsonObject.keySet().forEach {
                val element = paramsJsonObject[it]

                if (element.isJsonPrimitive) {
                    val primitive = element.asJsonPrimitive
                    if (primitive.isString) {
                        result.putString(it, primitive.asString)
                    } else if (primitive.isNumber) {
                        result.putString(it, BigDecimal(primitive.asString).toPlainString())
                    }
                } else {
                    putNestedStringValue(result, it, element)
                }
            }
        }

        return result
    }

    /**
     * Walks "params" the same way as buildStringParamBundle, but stores numbers as doubles, so 5
     * becomes 5.0. Nested values go through putNestedDoubleValue.
     */
    private fun buildParamBundle(jsonObject: JsonObject): Bundle {
        val result = Bundle()
        if (jsonObject.has("params")) {
            val paramsJsonObject = jsonObject.getAsJsonObject("params")
            paramsJsonObject.keySet().forEach {
                val element = paramsJsonObject[it]

                if (element.isJsonPrimitive) {
                    val primitive = element.asJsonPrimitive
                    if (primitive.isString) {
                        result.putString(it, primitive.asString)
                    } else if (primitive.isNumber) {
                        result.putDouble(it, primitive.asNumber.toDouble())
                    }
                } else {
                    putNestedDoubleValue(result, it, element)
                }
            }
        }

        return result
    }

    /**
     * An array becomes a list of Bundles built only from its object items, with other items
     * skipped. An object becomes one sub-Bundle. Numbers inside are stored as plain strings, and
     * any other element type leaves the Bundle unchanged.
     */
    private fun putNestedStringValue(bundle: Bundle, key: String, element: JsonElement) {
        if (element.isJsonArray) {
            val array = ArrayList<Bundle>()
            val jsonArray = element.asJsonArray
            jsonArray.forEach {
                if (it is JsonObject) {
                    array.add(jsonToBundle(it, false))
                }
            }
            bundle.putParcelableArrayList(key, array)
        } else if (element.isJsonObject) {
            val jsonObject = element.asJsonObject
            val subBundle = jsonToBundle(jsonObject, false)
            bundle.putBundle(key, subBundle)
        }
    }

    /**
     * Builds the result with an empty message. When callbackFunction is null, nothing is sent.
     */
    private fun callbackWithResult(code: Int, callbackFunction: CallBackFunction?) {
        val jsonObject = buildJsonResult(code, "")
        callbackFunction?.onCallBack(jsonObject.toString())
    }

    /**
     * Does the same as putNestedStringValue, except that jsonToBundle stores numbers as doubles.
     */
    private fun putNestedDoubleValue(bundle: Bundle, key: String, element: JsonElement) {
        if (element.isJsonArray) {
            val array = ArrayList<Bundle>()
            val jsonArray = element.asJsonArray
            jsonArray.forEach {
                if (it is JsonObject) {
                    array.add(jsonToBundle(it, true))
                }
            }
            bundle.putParcelableArrayList(key, array)
        } else if (element.isJsonObject) {
            val jsonObject = element.asJsonObject
            val subBundle = jsonToBundle(jsonObject, true)
            bundle.putBundle(key, subBundle)
        }
    }

    /**
     * Flattens one object level into a Bundle. isDouble chooses between putDouble and a
     * plain-string number, strings are copied as they are, and booleans are dropped.
     */
    private fun jsonToBundle(jsonObject: JsonObject, isDouble: Boolean): Bundle {
        val bundle = Bundle()

        for (entry in jsonObject.entrySet()) {
            val key = entry.key
            val element = jsonObject[entry.key]

            val value = element.asJsonPrimitive
            val isNumber = value.isNumber
            if (isNumber) {
                if (isDouble) {
                    bundle.putDouble(key, element.asDouble)
                } else {
                    bundle.putString(key, BigDecimal(element.asString).toPlainString())
                }
            } else {
                val isString = value.isString
                if (isString) {
                    bundle.putString(key, element.asString)
                }
            }
        }

        return bundle
    }

    /**
     * The callback gets code 1 when the string is null, when it has no "event" key, or when any
     * step throws. It gets code 0 once every requested call has been made. Each call runs only
     * when its event name is present and non-empty, in the order facebook, firebase,
     * adjust_android.
     */
    fun trackThirdPartyEvent(baseView: IBaseView, jsonString: String?, callbackFunction: CallBackFunction?) {
        if (jsonString == null) {
            callbackWithResult(1, callbackFunction)
            return
        }

        try {
            val parser = JsonParser()
            // A malformed string or a root that is not an object throws here, and the catch below
            // handles it.
            val jsonObject = parser.parse(jsonString).asJsonObject
            if (!jsonObject.has("event")) {
                callbackWithResult(1, callbackFunction)
                return
            }

            val eventObject = jsonObject.getAsJsonObject("event")
            val firebaseEvent = if (eventObject.has("firebase")) {
                eventObject["firebase"].asString
            } else {
                ""
            }
            val facebookEvent = if (eventObject.has("facebook")) {
                eventObject["facebook"].asString
            } else {
                ""
            }
            val adjustEvent = if (eventObject.has("adjust_android")) {
                eventObject["adjust_android"].asString
            } else {
                ""
            }

            // facebook and firebase each get a freshly built Bundle, so they never share one
            // instance.
            if (facebookEvent.isNotEmpty()) {
                val bundle = buildParamBundle(jsonObject)
                logFacebookEvent(facebookEvent, bundle)
            }

            if (firebaseEvent.isNotEmpty()) {
                val bundle = buildParamBundle(jsonObject)
                logEvent(firebaseEvent, bundle)
            }

            if (adjustEvent.isNotEmpty()) {
                val bundle = buildStringParamBundle(jsonObject)

                // Numbers are stored as plain strings in this bundle
                val revenueValue = if (bundle.containsKey("revenue")) {
                    bundle.getString("revenue")?.toDoubleOrNull()
                } else {
                    null
                }
                // revenue is removed only when it parses as a number. A value such as "abc" stays
                // in the Bundle, and the event goes to logAnalyticsEvent instead. Example:
                // "revenue": 9.99 is first stored as "9.99", then read back as the double 9.99.
                revenueValue?.let {
                    bundle.remove("revenue")
                }

                val revenue = revenueValue
                if (revenue != null) {
                    // currency is read only when revenue is valid, and it is removed too. For
                    // example {"revenue":9.99,"currency":"USD","item":"a"} leads to
                    // logValueEvent(name, 9.99, "USD", {item="a"}). A missing currency is passed
                    // as null.
                    val currency = if (bundle.containsKey("currency")) {
                        bundle.get("currency") as String?
                    } else {
                        null
                    }
                    currency?.let {
                        bundle.remove("currency")
                    }

                    logValueEvent(adjustEvent, revenue, currency, bundle)
                } else {
                    logAnalyticsEvent(adjustEvent, bundle)
                }
            }

            callbackWithResult(0, callbackFunction)
        } catch (error: Exception) {
            // Any parse or type error is logged to Crashlytics and reported as code 1, so it does
            // not reach the bridge as an exception.
            Crashlytics.logMessage("addLog json ")
            Crashlytics.recordException(error)
            callbackWithResult(1, callbackFunction)
        } finally {
            // Also forward the raw event to the cflog host when enabled
            if (PreferenceStorageUtils.getInstance().isCflogState) {
                BaseRetrofit.createService(TrackApi::class.java)
                    .postThirdPartyEvent(jsonString, PreferenceStorageUtils.getInstance().cflogHost + "/third_event")
                    .subscribe(Functions.emptyConsumer()) { logException(it) }
            }
        }
    }
}
