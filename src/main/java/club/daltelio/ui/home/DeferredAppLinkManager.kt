/*
 * Gathers a deferred deep link for a new install from five sources and opens only the first one to
 * arrive. The sources are a Facebook app link, the Google deferred-deeplink preferences, a
 * redirect from the server's first-open reply, the stored Play referrer and the stored Adjust
 * referrer. handleAppLink either opens a pending link or starts every source. Each source ends in
 * openLink, where the first call records a stat event naming its source and is opened.
 * appLinkOpened then blocks the rest for this instance. started lives in the companion, so without
 * force the sources start once per process.
 */
package club.daltelio.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import club.daltelio.FFApplication
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseInterceptor
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.decode
import club.daltelio.baselibrary.utils.encode2
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.main.dataservice.IMainService
import club.daltelio.utils.UriUtils

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONObject

class DeferredAppLinkManager constructor(private val activity: BaseActivity) {
    /**
     * The last Google DDL link handled; handleDeeplink compares against it so a repeated value is
     * not opened twice.
     */
    private var deferredLink: String? = null
    private var referrerLink: String? = null
    private var storedLink: String? = null
    private var adRedirectUrl: String? = null
    private var facebookDeeplink: String? = null

    /**
     * Set by openUri before anything is opened; once true, openLink refuses every later source for
     * this instance.
     */
    private var appLinkOpened: Boolean = false

    private fun handleStoredReferrer() {
        // The Adjust referrer is cleared from storage after it is read, so only one launch uses
        // it.
        val adjustAdsReferrer = PreferenceStorageUtils.getInstance().getAdjustAdsReferrer()
        if (StringUtils.isNotEmpty(adjustAdsReferrer)) {
            storedLink = adjustAdsReferrer
            PreferenceStorageUtils.getInstance().setAdjustAdsReferrer("")
        }
        if (storedLink != null) {
            openLink(storedLink!!, 3)
        }
    }

    /**
     * Puts the URL into a JSON object under a key named by its source type. For example, type 2
     * with "x" gives {"google_play":"x"}, and an unknown type uses an empty key.
     */
    private fun trackDeferredSource(source: String, type: Int) {
        val obj = JSONObject()
        obj.put(
            when (type) {
                0 -> {
                    "facebook"
                }
                1 -> {
                    "google_ddl"
                }
                2 -> {
                    "google_play"
                }
                3 -> {
                    "adjust"
                }
                4 -> {
                    "google_uac"
                }
                else -> {
                    ""
                }
            }, source
        )
        val hashtable = Hashtable<String, String>()
        hashtable["mid"] = "8"
        hashtable["et"] = "deferred_deeplink"
        hashtable["info"] = obj.toString()
        StatEventManager.addEvent(hashtable)
    }

    @SuppressLint("CheckResult")
    private fun fetchFacebookDeferredLink() {
        FacebookDeferredAppLinkProvider
            .fetchDeferredLink(activity, { appLink ->
                val data = appLink.toString()
                facebookDeeplink = if (!data.contains("utm_source")) {
                    data + (if (data.contains("?")) "&" else "?") + "utm_source=facebook&utm_medium=dpa"
                } else {
                    data
                }
                facebookDeeplink?.let {
                    openLink(it, 0)
                }
            })
    }

    private fun logGoogleDdlResult(success: Boolean, bundle: Bundle?) {
        LogEventAnalysis.getInstance()
            .logFirebaseEvent(
                FirebaseAnalytics.getInstance(FFApplication.getInstance()),
                if (success) "google_ddl_success" else "google_ddl_failed",
                bundle
            )
    }

    // 监听 Google DDL 写入的 deeplink
    @SuppressLint("CheckResult")
    private fun watchDeeplinkPrefs() {
        val prefs = activity.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Activity.MODE_PRIVATE)
        var deepLink = prefs.getString("deeplink", null)
        // The value already saved is checked right away; a null here still logs a
        // google_ddl_failed event.
        handleDeeplink(deepLink)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
            if (key == "deeplink") {
                deepLink = sp.getString("deeplink", null)
                deepLink?.let {
                    handleDeeplink(it)
                }
            }
        }
        // SharedPreferences keeps registered listeners only weakly. The lifecycle lambda below
        // captures listener, which keeps it reachable until it is unregistered.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Declared before it is assigned so the subscriber can dispose of itself. On DESTROY it
        // unregisters the listener and ends the subscription.
        var disposable: Disposable? = null
        disposable = activity.lifecycle()
            .subscribe {
                if (it == ActivityEvent.DESTROY) {
                    prefs.unregisterOnSharedPreferenceChangeListener(listener)
                    disposable?.dispose()
                }
            }
    }

    private fun handleDeeplink(deeplink: String?) {
        // 去重处理
        if (!deeplink.isNullOrBlank() && deeplink != this.deferredLink) {
            this.deferredLink = deeplink
            val bundle = Bundle()
            bundle.putString("url", deeplink)
            logGoogleDdlResult(true, bundle)
            openLink(deeplink!!, 1)
        } else {
            logGoogleDdlResult(false, null)
        }
    }

    /**
     * Returns a string like "(Android 12; en_US; <model>; Build/<id>; Proxy)". The language comes
     * from the application locale, or from the device default when that is empty.
     */
    private fun buildUserAgent(): String {
        var lang = FFApplication.getInstance().locale
        if (lang.isEmpty()) {
            lang = Locale.getDefault()
                    .toString()
        }
        val resolution = "(Android ${Build.VERSION.RELEASE}; $lang; ${Build.MODEL}; Build/${Build.ID}; Proxy)"
        LogUtils.d(resolution)
        return resolution
    }

    private fun sendFirstOpen() {
        // Runs on the application executor. The ads id and cookies are synced and flushed first,
        // so the first-open request carries them.
        FFApplication.getExecutorService().execute {
            try {
                CookieHelper.syncGoogleAdsId()
                CookieHelper.flushCookies()
                BaseRetrofit.createRetrofit(createHttpClient())
                    .create(IMainService::class.java)
                    .appFirstOpen(buildUserAgent())
                    .subscribe(Consumer
                    {
                        val needRedirect =
                            it.body?.run {
                                // A redirect happens only when the body exists, needRedirect is
                                // true and adRedirectUrl is non-empty. A null body makes
                                // needRedirect null, which does not count as true.
                                this.needRedirect && this.adRedirectUrl?.isNotEmpty() == true
                            }
                        if (needRedirect == true) {
                            adRedirectUrl = it.body?.adRedirectUrl
                            adRedirectUrl?.let { url ->
                                openLink(url, 4)
                            }
                        }
                    }, Consumer {
                    })
            } catch (e: Exception) {
                // Stream errors go to the empty error consumer above; only exceptions thrown while
                // building or subscribing reach this catch.
                Crashlytics.recordException(e)
            }
        }
    }

    private fun openUri(context: Context, uri: Uri) {
        // The flag is set first so that later sources are refused. The link then goes to Adjust,
        // is stored as the source cookie and the parse URL, and is opened.
        appLinkOpened = true
        Adjust.appWillOpenUrl(uri, context)
        CookieHelper.putSourceCookie(uri.toString())
        PreferenceStorageUtils.getInstance().setParseUrl(uri.toString())
        UriUtils.openUrl(context, uri.toString())
    }

    private fun openLink(url: String, type: Int): Boolean {
        // Returns true only for the first link of this instance; later callers get false and no
        // stat event is recorded.
        val link = Uri.parse(url)
        Log.d("link111111111", "${appLinkOpened.toString()}======${url}")
        if (!appLinkOpened) {
            trackDeferredSource(url, type)
            openUri(activity, link)
            return true
        }
        return false
    }

    private fun createHttpClient(): OkHttpClient {
        // Two-second read, write and connect timeouts keep the first-open request short. Logging
        // is built at body level but turned off by loggable(false).
        return OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .connectTimeout(2, TimeUnit.SECONDS)
                .addInterceptor(LoggingInterceptor.Builder()
                                    .loggable(false)
                                    .setLevel(Level.BODY)
                                    .build())
                .addInterceptor(BaseInterceptor())
                .build()
    }

    private fun handleGoogleReferrer() {
        // The whole Play referrer is stored, encoded, as the utm_source cookie. An empty referrer
        // instead sets the raw cookie utm_source=none and opens nothing.
        val googleReferrer = PreferenceStorageUtils.getInstance().getReferrers()
        if (StringUtils.isNotEmpty(googleReferrer)) {
            CookieHelper.putCookie("utm_source", encode2(googleReferrer))
            val decode = decode(googleReferrer)
            if (googleReferrer.contains("ddl=")) {
                // Each ddl= pair that has exactly one '=' sets referrerLink to decode of its
                // value, so the last such pair wins. "ddl=a=b" splits into three parts and is
                // skipped.
                for (source in googleReferrer.split("&").filter { it.startsWith("ddl=") }) {
                    val sources = source.split("=")
                    if (sources.size == 2) {
                        referrerLink = decode(sources[1])
                    }
                }
            }
            // If the decoded referrer itself starts with http or cfprime, it replaces any ddl=
            // value.
            if (decode.startsWith("http") || decode.startsWith("cfprime")) {
                referrerLink = decode
            }
            referrerLink?.let {
                openLink(it, 2)
            }
        } else {
            CookieHelper.setRawCookie("utm_source=none")
        }
    }

    fun handleAppLink(activity: Activity, force: Boolean = false) {
        // Because && binds tighter than ||, this runs when force is true, or when isNewCustomer is
        // not "no" and the sources have not started. force alone is enough even after started is
        // set.
        val isNew = CookieHelper.isNewCustomer()
        ActionLog.log("handleAppLink:", "${force.toString() + " " + isNew + " " + started}")
        if (force || "no" != isNew && !started) {
            // A pending link is opened directly and then cleared. started stays false, so a later
            // call can still start the sources.
            val uri = getPendingAppLink()
            if (uri != null) {
                openUri(activity, uri)
                setPendingAppLink(null)
                return
            }
            // Set before the sources start, so another call cannot start them twice. Call order
            // decides priority: a cached Facebook link, the saved Google DDL value, the Play
            // referrer and the Adjust referrer can each open synchronously, in that order. The
            // server reply and a fresh Facebook fetch arrive later.
            started = true
            // 获取Facebook潜在链接
            fetchFacebookDeferredLink()
            // 监听GoogleDDL链接
            watchDeeplinkPrefs()

            // 获取潜在下载页
            sendFirstOpen()
            // 处理商店传递信息
            handleGoogleReferrer()
            // 存储在adjust的referrer
            handleStoredReferrer()
        }
    }


    companion object {
        /**
         * Shared by every instance in the process; nothing in this class sets started back to
         * false.
         */
        private var pendingAppLink: Uri? = null
        private var started: Boolean = false
        fun getPendingAppLink(): Uri? = pendingAppLink
        fun setPendingAppLink(uri: Uri?) {
            pendingAppLink = uri
        }
    }
}
