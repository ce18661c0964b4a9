/*
 * Runs app start-up work: initialize hands initializeAll to a background thread, which syncs
 * device cookies first and then fires requests for country config, login experiment, splash data,
 * a device-info upload and a device-id list, plus session and device analytics events. Responses
 * are written to PreferenceStorageUtils (the country list and the RN login flag) or only logged,
 * and nothing is reported back to the view. The companion functions initCookies and reinitCookies
 * need no instance, and reinitCookies also refetches AB test data.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import android.webkit.CookieSyncManager
import club.daltelio.FFApplication
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.log.DeviceInfoApi
import club.daltelio.baselibrary.log.model.DeviceData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.TrackApi
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.utils.DeviceUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.update.RNBundleManager
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.ui.splash.model.CounrtyListResponceData
import club.daltelio.ui.splash.model.LoginExperimentResponseData
import club.daltelio.ui.splash.model.PrimeCountryConfig
import java.util.HashMap
import java.util.Hashtable
import org.json.JSONObject

class InitializePresenter(view: InitializeContract.View) : BasePresenter<InitializeContract.View>(view), InitializeContract.Presenter {
    companion object {
        /**
         * 同步所有的必要cookie信息
         */
        fun initCookies() {
            // flushCookies runs only after every sync; if any sync throws, the syncs after it and
            // the flush are skipped, and the exception is only printed.
            try {
                CookieHelper.syncGoogleAdsId()
                CookieHelper.syncNetworkSpeed(-1)
                CookieHelper.syncLocalCookies()
                CookieHelper.syncLanguage()
                CookieHelper.syncAndroidId()
                CookieHelper.syncTimeZone()
                CookieHelper.syncDeviceModel()
                CookieHelper.syncAppVersion()
                CookieHelper.syncAdjustAdid()
                CookieHelper.syncCountry()
                CookieHelper.syncGender()
                CookieHelper.syncDefaultChannel()
                CookieHelper.syncScreenWidth()
                CookieHelper.syncScreenHeight()
                CookieHelper.syncOsVersion()
                CookieHelper.syncNetworkType(FFApplication.getInstance())
                CookieHelper.syncNewCustomer()
                CookieHelper.flushCookies()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 重新初始化cookie
         */
        fun reinitCookies() {
            // Re-syncs 11 of the 17 values set by initCookies (the ad ids, local cookies,
            // language, gender and new-customer values are not re-synced), flushes, then refetches
            // AB test data through a new SplashPresenter. An exception anywhere skips everything
            // after it, including that fetch.
            try {
                CookieHelper.syncNetworkSpeed(-1)
                CookieHelper.syncAndroidId()
                CookieHelper.syncTimeZone()
                CookieHelper.syncDeviceModel()
                CookieHelper.syncAppVersion()
                CookieHelper.syncCountry()
                CookieHelper.syncDefaultChannel()
                CookieHelper.syncScreenWidth()
                CookieHelper.syncScreenHeight()
                CookieHelper.syncOsVersion()
                CookieHelper.syncNetworkType(FFApplication.getInstance())
                CookieHelper.flushCookies()
                SplashPresenter().fetchAbTestData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 启动后，添加相关的初始化事件
     */
    private fun trackSessionStart(activity: BaseActivity) {
        // The same session_start event goes to both of the activity's analytics channels, and the
        // Firebase one gets no parameters.
        activity.logAnalyticsEvent("session_start")
        activity.logFirebaseEvent("session_start", null)
    }

    /**
     * 发起初始化相关的请求
     * 比如，国家设置等
     */
    private fun initializeAll(activity: BaseActivity, presenter: InitializePresenter) {
        try {
            // Before Lollipop, CookieSyncManager needs an instance created before cookies are
            // synced; newer platforms skip this, and a failure is printed without stopping
            // start-up.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cookies are synced and flushed before any of the requests below are fired; presenter is
        // always this, passed from initialize.
        InitializePresenter.initCookies()
        presenter.fetchCountryConfig()
        presenter.fetchLoginExperiment()
        presenter.startSplash(activity)

        //初始化相关事件
        presenter.trackSessionStart(activity)
        presenter.uploadDeviceInfo(activity)
        presenter.trackDeviceEvent()
        RNBundleManager.reportLaunch()
        presenter.uploadDeviceIds()
    }

    /**
     * Each call creates a new SplashPresenter and starts its three fetches, so no splash state is
     * kept in this presenter.
     */
    private fun startSplash(activity: BaseActivity) {
        val splash = SplashPresenter()
        splash.fetchLimit()
        splash.fetchConfig(activity)
        splash.fetchAwsConfig()
    }


    @SuppressLint("CheckResult")
    private fun fetchCountryConfig() {
        // retry(3) resubscribes after an error up to three times, so the request is tried at most
        // four times before onCountryConfigError logs the last error.
        BaseRetrofit.getRetrofit().create(ISplashService::class.java)
                .getCountryConfig()
                .retry(3)
                .subscribe({ baseResponse -> onCountryConfigLoaded(baseResponse) }) { throwable -> onCountryConfigError(throwable) }
    }

    private fun onCountryConfigLoaded(baseResponse: BaseResponse<*>?) {
        // A null response or body, or a config without prime, ends in saveCountryList(null), which
        // keeps whatever list is already stored.
        val countryListResponceData = baseResponse?.body as CounrtyListResponceData?
        var countryListBean: PrimeCountryConfig? = null
        if (countryListResponceData?.countryConfig?.prime != null) {
            countryListBean = countryListResponceData.countryConfig!!.prime
        }
        countryListBean?.let {
            saveCountryList(it.countryList)
        } ?: kotlin.run {
            saveCountryList(null)
        }
    }

    private fun onCountryConfigError(throwable: Throwable) {
        throwable.logException()
    }

    @SuppressLint("CheckResult")
    private fun fetchLoginExperiment() {
        BaseRetrofit.getRetrofit().create(ISplashService::class.java)
                .getLoginExperiment()
                .retry(3)
                .subscribe({ baseResponse -> onLoginExperimentLoaded(baseResponse) }) { throwable -> onLoginExperimentError(throwable) }
    }

    private fun onLoginExperimentLoaded(baseResponse: BaseResponse<LoginExperimentResponseData>?) {
        val useRNLogin: Int? = baseResponse?.body?.ExperimentConfig?.useRNLogin
        val newCid = baseResponse?.body?.ExperimentConfig?.newCid

        // The stored rnLogin value changes only when the server sends one; a missing value keeps
        // the previous setting.
        useRNLogin?.let {
            PreferenceStorageUtils.getInstance().rnLogin = it
        }

    }

    private fun onLoginExperimentError(throwable: Throwable) {
        throwable.logException()
    }

    /**
     * A received list replaces the stored one; with no list, a stored value is kept and only an
     * empty one is set to "gb,us". E.g. a first launch whose response has no prime config stores
     * "gb,us", while the same response later leaves the earlier list in place.
     */
    private fun saveCountryList(countryList: ArrayList<String>?) {
        if (countryList != null) {
            PreferenceStorageUtils.getInstance().country = StringUtils.join(countryList)
        } else if (StringUtils.isEmpty(PreferenceStorageUtils.getInstance().country)) {
            PreferenceStorageUtils.getInstance().country = "gb,us"
        }
    }

    /**
     * 把deviceInfo上传到服务器
     */
    @SuppressLint("CheckResult")
    fun uploadDeviceInfo(activity: BaseActivity) {
        // The device info map is turned into JSON, encrypted with AESEncryptUtil and posted
        // through the primary Retrofit instance, with no retry, unlike the config requests.
        val deviceInfo = JSONObject(DeviceUtils.getDeviceInfoMap(activity)).toString()
        BaseRetrofit.getPrimaryRetrofit()
                .create(TrackApi::class.java)
                .postDeviceStat(AESEncryptUtil.encrypt(deviceInfo))
                .subscribe({ response -> onDeviceStatUploaded(response) }) { throwable -> onDeviceInfoUploadError(throwable) }
    }

    private fun onDeviceStatUploaded(response: EmptyResponse?) {
    }

    private fun onDeviceInfoUploadError(throwable: Throwable) {
        // A failure is recorded as a fixed message plus the error itself.
        Crashlytics.logMessage("Upload Base Device Info Failed")
        throwable.recordError()
    }

    /**
     * 跟踪device相关事件
     */
    private fun trackDeviceEvent() {
        // Builds one event with fixed et and mid values and the system language nested in a map
        // under info, then passes it to StatEventManager.addEvent.
        val deviceData = Hashtable<String, Any>()
        deviceData["et"] = "device"
        deviceData["mid"] = "8"
        val extra = HashMap<String, String>()
        val language = DeviceUtils.getSystemLanguage()
        extra["language"] = language
        deviceData["info"] = extra
        StatEventManager.addEvent(deviceData)
    }


    /**
     * 拉取设备id列表，本机在列表中时记录日志
     */
    @SuppressLint("CheckResult")
    private fun uploadDeviceIds() {
        try {
            // The try covers only creating the service and subscribing; errors from the request
            // itself go to onDeviceIdsError, not to ActionLog.
            BaseRetrofit.createService(DeviceInfoApi::class.java)
                    .getInfo("deviceIds")
                    .subscribe({ baseResponse -> onDeviceIdsLoaded(baseResponse) }) { throwable -> onDeviceIdsError(throwable) }
        } catch (e: Exception) {
            ActionLog.logEvent("uploadXlog", e.message)
        }
    }

    private fun onDeviceIdsLoaded(baseResponse: BaseResponse<*>?) {
        // The safe cast turns a body of any other type into null, so nothing is logged.
        val deviceData = baseResponse?.body as? DeviceData
        if (deviceData != null && !deviceData.deviceIds.isEmpty()) {

            // A match is logged once for each entry equal to this device's Android ID, so a
            // repeated id logs more than once.
            for (id in deviceData.deviceIds) {
                if ((android.text.TextUtils.equals(DeviceUtils.getAndroidId(), id))) {
                    ActionLog.logDeviceMatch()
                }
            }
        }
    }

    private fun onDeviceIdsError(throwable: Throwable) {
    }

    override fun initialize(activity: BaseActivity) {
        // Returns at once; initializeAll runs through ThreadUtils.runOnBackgroundThread with this
        // presenter.
        ThreadUtils.runOnBackgroundThread(Runnable { initializeAll(activity, this) })
    }
}
