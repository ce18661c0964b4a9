/*
 * Exposes the native module named "RNApp". Through it JavaScript reads app constants, locale,
 * country code, a file's extension and the version from a stored config file; it also sets the app
 * language, checks whether a package is installed, obtains Facebook and Google tokens, and posts
 * EventBus events that native screens handle. Most methods log an ActionLog event first, then
 * resolve their promise with a getResponse result or a plain value. getConstants and getUserAgent
 * share the stored user agent under one preference key: constants use the stored copy when
 * present, and getUserAgent refreshes it later. The token methods resolve only when the login
 * helper calls back.
 */
package club.daltelio.rn.modules

import android.net.Uri
import android.os.Build
import android.webkit.WebSettings

import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.events.EventBusManager
import club.daltelio.events.RefreshAccountDot
import club.daltelio.events.RefreshSupportMsgTips
import club.daltelio.events.setTabBarEvent
import club.daltelio.rn.update.event.RefreshBundleConfig
import club.daltelio.ui.web.module.GetGoogleTokenModule
import club.daltelio.ui.web.module.loginWithFacebook
import club.daltelio.utils.PackageUtils

import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.reactlibrary.GetPathUtil

import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AppModule(val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    /**
     * Serves both as the preference key for the stored user agent and as the key of the constant
     * handed to JavaScript.
     */
    val USER_AGENT = "userAgent"

    override fun getName() = "RNApp"

    /**
     * When a stored agent exists it is returned at once, and getUserAgent runs 30 seconds later on
     * the main thread to rewrite the stored copy. So the constants of this run may still carry an
     * older agent, which is replaced for the next read.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants = HashMap<String, Any>()
        constants["host"] = NetUtils.appUrl
        constants["appVersion"] = "8.0.5"

        val userAgent = PreferenceUtils.getInstance().getString(USER_AGENT)
        // With nothing stored, the agent is computed right here on the calling thread, and
        // getUserAgent also stores that result.
        if (userAgent.isNullOrBlank()) {
            constants[USER_AGENT] = getUserAgent()
        } else {
            constants[USER_AGENT] = userAgent
            ThreadUtils.runOnMainThreadDelayed(Runnable {
                getUserAgent()
            }, 30, TimeUnit.SECONDS)
        }
        return constants
    }

    @ReactMethod
    fun setTabBarHidden(params: ReadableMap, promise: Promise) {

        ActionLog.logEvent("rn_app_module", "setTabHidden")
        // Both keys are read without hasKey checks, so JavaScript must send hidden and animated.
        val hidden = params.getBoolean("hidden")
        val animated = params.getBoolean("animated")
        EventBus.getDefault().post(setTabBarEvent(hidden, animated))
        promise.resolve(getResponse(0))
    }

    @ReactMethod
    fun emit(map: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "emit")
        // A missing or non-map "params" entry is caught, so the event is still posted, with null
        // params.
        val eventParams = try {
            map.getMap("params")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        EventBusManager.postEvent(map.getString("name"), eventParams)
        promise.resolve(getResponse(0))
    }

    @ReactMethod
    fun getRNVersion(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getRNVersion")
        val path = PreferenceUtils.getInstance().getString("prefLatestConfigPath")
        // An empty stored path or a missing file leaves version empty, so JavaScript receives ""
        // rather than a rejection; a config without "version" also gives "" through optString.
        var version = ""
        if (path != "") {
            val file = File(path)
            if (file.exists()) {
                val json = FileInputStream(file).readBytes().toString(Charsets.UTF_8)
                val config = JSONObject(json)
                version = config.optString("version", "")
            }
        }
        promise.resolve(version)

    }

    @ReactMethod
    fun getLocale(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getLocale")
        promise.resolve(LanguageUtils.getLanguage2())
    }

    @ReactMethod
    fun setLanguage(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "setLanguage")
        LanguageUtils.setLanguage(params.getString("locale"))

        promise.resolve(getResponse(0))
    }

    @ReactMethod
    fun getFacebookToken(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getFacebookToken")

        // The promise is resolved only inside the login callback, with the received string under
        // "data" of a code 0 response.
        loginWithFacebook(getTopActivity()) {
            val response = getResponse(0)
            response.putString("data", it)
            promise.resolve(response)
        }

    }

    @ReactMethod
    fun getPackageIsExist(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getPackageIsExist")
        val packageName = params.getString("key")
        // A missing "key" makes the !! throw; otherwise the response code is 0 when the package is
        // installed and 1 when it is not.
        if (PackageUtils.isPackageInstalled(Utils.getApp(), packageName!!)) {
            promise.resolve(getResponse(0))
        } else {
            promise.resolve(getResponse(1))
        }
    }

    @ReactMethod
    fun refreshUserCenterRedDot(params: ReadableMap, promise: Promise) {
        EventBus.getDefault().post(RefreshAccountDot())
        promise.resolve(getResponse(0))
    }

    /**
     * Unlike the other methods, this one takes only a promise, so JavaScript calls it without a
     * params map.
     */
    @ReactMethod
    fun refreshSupportMsgTips(promise: Promise) {
        EventBus.getDefault().post(RefreshSupportMsgTips())
        promise.resolve(getResponse(0))
    }

    @ReactMethod
    fun getFileType(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getPathUtil")
        val uri: Uri? = params.getString("uri")?.let {
            Uri.parse(it)
        }

        var extension = ""
        // the file type is the part after the last dot of the resolved path
        val parts = (GetPathUtil.getPath(reactContext, uri) ?: "").split(".")
        // Example: a resolved path "/sdcard/a.photo.jpg" splits into three parts and yields "jpg".
        // A null path or a path with no dot gives one part, so "" is resolved.
        if (parts.size > 1) {
            extension = parts[parts.size - 1]
        }
        promise.resolve(extension)
    }

    @ReactMethod
    fun getCountryCode(params: ReadableMap, promise: Promise) {
        val countryCode = CountryUtils.getCurrentCountryCode()
        ActionLog.logEvent("rn_app_module", "getCountryCode")
        promise.resolve(countryCode)
    }

    @ReactMethod
    fun getGoogleToken(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "getGoogleToken")
        // Same flow as getFacebookToken, with the Google login callback supplying the "data"
        // string.
        GetGoogleTokenModule().login(getTopActivity()!!) {
            val response = getResponse(0)
            response.putString("data", it)
            promise.resolve(response)
        }
    }

    @ReactMethod
    fun updateRNBundle(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_app_module", "updateRNBundle")
        // rootTag is optional; without it, -1 is posted in RefreshBundleConfig. The promise
        // resolves null right after posting.
        val tag = if (params.hasKey("rootTag")) {
            params.getInt("rootTag")
        } else {
            -1
        }
        EventBus.getDefault().post(RefreshBundleConfig(tag))
        promise.resolve(null)
    }

    /**
     * Picks the agent by API level. API 31 uses the "http.agent" system property plus an extra "
     * android 12" marker, and API 17 and later use the WebView default agent. Below that, or when
     * the WebView call throws a RuntimeException, it uses the "http.agent" property. Every branch
     * appends the same marker suffix, and the result is stored asynchronously as well as returned.
     */
    fun getUserAgent(): String {
        var userAgent: String
        try {
            userAgent = if (Build.VERSION.SDK_INT == 31) {
                System.getProperty("http.agent") + " android_webview android_native_navbar version2 android 12"
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WebSettings.getDefaultUserAgent(reactContext) +
                        " android_webview android_native_navbar version2"
            } else {
                System.getProperty("http.agent") + " android_webview android_native_navbar version2"
            }
        } catch (exception: RuntimeException) {
            userAgent = System.getProperty("http.agent") + " android_webview android_native_navbar version2"
        }
        PreferenceUtils.getInstance().setStringAsync(USER_AGENT, userAgent)
        return userAgent
    }
}
