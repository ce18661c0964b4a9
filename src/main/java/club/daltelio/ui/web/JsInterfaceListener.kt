/*
 * Exposes native Android features to a bridged web page. Most public methods pass the page's
 * parameter string and a CallBackFunction to a module built for that one call, along with the
 * IBaseView that supplies context, web view and performance recorder. The first constructor sets
 * everything up from the IBaseView. The second stores only an order-selection listener, so only
 * selectOrder can run on such a listener, because the other methods read lateinit fields it leaves
 * unset. The pay and audio modules are kept and reused between calls, and every other module is
 * created fresh per call.
 */
package club.daltelio.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import club.daltelio.FFApplication
import club.daltelio.baselibrary.analytics.LogException
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.GooglePayUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.yytacker.YYTacker
import club.daltelio.events.EventBusManager
import club.daltelio.events.RefreshAccountDot
import club.daltelio.events.UpdateCartCountEvent
import club.daltelio.udesk.OnOrderSelectListener
import club.daltelio.udesk.OrderMessage
import club.daltelio.ui.pay.PayActivity
import club.daltelio.ui.setting.SelCountryActivity
import club.daltelio.ui.web.model.PaymentInfo
import club.daltelio.ui.web.module.AddEventModule
import club.daltelio.ui.web.module.CidModule
import club.daltelio.ui.web.module.CookiesModule
import club.daltelio.ui.web.module.DownloadImageModule
import club.daltelio.ui.web.module.EncryptModule
import club.daltelio.ui.web.module.GetAlbumImagesModule
import club.daltelio.ui.web.module.GetCacheModule
import club.daltelio.ui.web.module.GetContactModule
import club.daltelio.ui.web.module.GetFacebookTokenModule
import club.daltelio.ui.web.module.GetGoogleTokenModule
import club.daltelio.ui.web.module.GetImageFromCameraModule
import club.daltelio.ui.web.module.GetLastLoginInfoModule
import club.daltelio.ui.web.module.GetLoginInfoModule
import club.daltelio.ui.web.module.GetPackageExistModule
import club.daltelio.ui.web.module.GooglePayReadyModule
import club.daltelio.ui.web.module.JumpToPermissionSettingsModule
import club.daltelio.ui.web.module.LoginModule
import club.daltelio.ui.web.module.LogoutModule
import club.daltelio.ui.web.module.NativeRNModule
import club.daltelio.ui.web.module.NotificationModule
import club.daltelio.ui.web.module.NotificationPermissionModule
import club.daltelio.ui.web.module.OpenBrowserModule
import club.daltelio.ui.web.module.PayModule
import club.daltelio.ui.web.module.PlayLongAudioModule
import club.daltelio.ui.web.module.PlayShortAudioModule
import club.daltelio.ui.web.module.RequestLocationModule
import club.daltelio.ui.web.module.SaveCacheModule
import club.daltelio.ui.web.module.SaveImageToAlbumModule
import club.daltelio.ui.web.module.SecurityCheckModule
import club.daltelio.ui.web.module.StatusBarModule
import club.daltelio.ui.web.module.UploadAvatarModule
import club.daltelio.ui.web.module.VibrateModule
import club.daltelio.ui.web.module.log.ThirdPartyLogModule
import club.daltelio.ui.web.module.log.UrlChangedModule
import club.daltelio.ui.web.module.scancode.ScanCodeModule
import club.daltelio.ui.web.module.share.ShareFacebookModule
import club.daltelio.ui.web.module.share.ShareMessengerModule
import club.daltelio.ui.web.module.share.ShareMoreModule
import club.daltelio.ui.web.module.share.ShareSnapChatModule
import club.daltelio.ui.web.module.share.ShareTwitterModule
import club.daltelio.ui.web.module.share.ShareWhatsappModule
import club.daltelio.utils.MarketUtil
import club.daltelio.utils.SettingUtils

import com.blankj.utilcode.util.AppUtils
import com.facebook.CallbackManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON

import org.greenrobot.eventbus.EventBus

open class JsInterfaceListener {
    /**
     * Taken from baseView in the main constructor and used to start activities, open settings and
     * open the store page; calling those on a listener built with the order constructor throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var baseView: IBaseView

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var logger: AppEventsLogger
    private lateinit var callbackManager: CallbackManager
    /**
     * Created once per listener and shared by every pay() call; it stays null under the order
     * constructor, so pay() then does nothing.
     */
    private var payModule: PayModule? = null
    private lateinit var onOrderSelectListener: OnOrderSelectListener
    /**
     * Built lazily on first use by playShortAudio and then reused, so later calls on the same
     * listener reach the same instance.
     */
    private var shortAudioModule: PlayShortAudioModule? = null
    private var longAudioModule: PlayLongAudioModule? = null

    /* 标记 javascript 端调用情况 */
    private var readyRecorded: Boolean = false
    private var initRecorded: Boolean = false

    /**
     * Firebase and the Facebook event logger are bound to the application instance rather than the
     * page context, and they feed the thirdPartyLog and logUrlChanged modules.
     */
    constructor(baseView: IBaseView, callbackManager: CallbackManager) {
        this.baseView = baseView
        this.context = baseView.getContext()
        this.callbackManager = callbackManager
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(FFApplication.instance)
        this.logger = AppEventsLogger.newLogger(FFApplication.instance)
        payModule = PayModule(baseView)
    }

    constructor(onOrderSelectListener: OnOrderSelectListener) {
        this.onOrderSelectListener = onOrderSelectListener
    }

    fun pay(func: String, param: String?, callback: CallBackFunction?) {
        // The func name selects the action inside PayModule; param and callback pass through
        // unchanged.
        payModule?.handleJsCall(func, baseView, param, callback)
    }

    fun triggerGooglePay(param: String?, function: CallBackFunction) {
        try {
            // Only a CommonWebPageActivity can host the payment; from any other context the call
            // returns without answering the callback.
            val activity = context as? CommonWebPageActivity ?: return
            // A null param throws at the !! and lands in the catch, which logs it and also leaves
            // the callback unanswered.
            GooglePayUtils.startPayment(activity, param!!, function)
        } catch (e: Exception ) {
            LogException.logExceptionWithMessage("trigger_google_pay_failed", e.message + "")
        }
    }

    fun googlePayReady(param: String?, callback: CallBackFunction?) {
        GooglePayReadyModule().execute(baseView, param, callback)
    }

    fun login(param: String?, callBackFunction: CallBackFunction?) {
        // The elvis operator binds looser than the plus, so a null param yields NetUtils.appUrl
        // with "auth2/login" appended, while any non-null param, even an empty one, is used as the
        // whole URL.
        val url = param?: NetUtils.appUrl + "auth2/login"
        LoginModule().execute(baseView, url, callBackFunction)
    }

    fun logout(callback: CallBackFunction?) {
        LogoutModule().execute(baseView, "", callback)
    }

    open fun initOnce() {
        // Guarded so the recorder gets only the first mark; repeated calls from the page are
        // ignored for the lifetime of this listener.
        if (!initRecorded) {
            baseView.getPerformanceRecorder().markRenderEnd()
            initRecorded = true
        }
    }

    fun onPageReady() {
        // Same one-shot guard as initOnce but with its own flag, so each mark is recorded at most
        // once whatever order the page calls them in.
        if (!readyRecorded) {
            baseView.getPerformanceRecorder().markRenderStart()
            readyRecorded = true
        }
    }

    fun postEvent(data: String, function: CallBackFunction) {
        // The page is answered with null before the event is dispatched, so the reply says nothing
        // about whether dispatching the JSON worked.
        function.onCallBack(null)
        EventBusManager.dispatchJson(data)
    }

    fun logoutUser() {
        try {
            // Cookies are cleared first; if that throws, the Facebook logout is skipped and the
            // failure is logged and reported instead of reaching the page.
            LoginHelper.clearCookies()
            LoginManager.getInstance().logOut()
        } catch (exception: Exception) {
            ActionLog.logEvent("jsb_logout", exception.message)
            Crashlytics.recordException(exception)
        }
    }

    @Deprecated("")
    fun getNotificationStatus(callBackFunction: CallBackFunction?) {
        NotificationModule().execute(baseView, "", callBackFunction)
    }

    /**
     * 接口上报
     */
    fun thirdPartyLog(param: String?, callBackFunction: CallBackFunction?) {
        // A new ThirdPartyLogModule is built per call around the shared Firebase and Facebook
        // loggers.
        ThirdPartyLogModule(firebaseAnalytics, logger).trackThirdPartyEvent(baseView, param, callBackFunction)
    }

    fun goHome() {
        // The main page is opened before this page finishes, so the user lands there and not on
        // whatever screen was below.
        RouterManager.openUrl(baseView.getContext(), RouterUrlProvider.mainUrl())
        closeActivity()
    }

    open fun closeActivity() {
        // With a context that is not an Activity nothing is finished and the call has no effect.
        if (baseView.getContext() is Activity) {
            (baseView.getContext() as Activity).finish()
        }
    }

    /**
     * 接口上报
     */
    open fun logUrlChanged(str: Array<String>) {
        // The str array is not passed on; the module receives null for both param and callback.
        UrlChangedModule(firebaseAnalytics, logger).trackUrlChanged(baseView, null,null)
    }

    fun vibrate(func: String, param: String?, callBackFunction: CallBackFunction?) {
        val vibrateModule = VibrateModule()
        vibrateModule.vibrate(func, baseView, param, callBackFunction)
    }

    fun getLoginInfo(callBackFunction: CallBackFunction?) {
        GetLoginInfoModule().requestLoginInfo(baseView, "", callBackFunction)
    }

    fun statusBar(param: String?, callBackFunction: CallBackFunction?) {
        StatusBarModule().execute(baseView, param, callBackFunction)
    }

    fun getPackageExist(param: String?, function: CallBackFunction?) {
        GetPackageExistModule().execute(baseView, param, function)
    }

    fun getContact(callBackFunction: CallBackFunction?) {
        GetContactModule().requestContacts(baseView, "", callBackFunction)
    }

    fun startSelectCountry() {
        val intent = Intent(context, SelCountryActivity::class.java)
        context.startActivity(intent)
    }

    fun openSettings() {
        SettingUtils.openSettings(context)
    }

    fun shareFacebook(params: String?, callBackFunction: CallBackFunction?) {
        // The Facebook, Messenger and More share modules receive the shared callbackManager along
        // with the web view; the WhatsApp, Snapchat and Twitter ones below receive only the web
        // view.
        ShareFacebookModule(callbackManager, baseView.webView).handleShare(baseView, params, callBackFunction)
    }

    fun shareMessenger(params: String?, callBackFunction: CallBackFunction?) {
        ShareMessengerModule(callbackManager, baseView.webView).handleShare(baseView, params, callBackFunction)
    }

    fun shareMore(params: String?, callBackFunction: CallBackFunction?) {
        ShareMoreModule(callbackManager, baseView.webView).handleShare(baseView, params, callBackFunction)
    }

    fun shareWhatsapp(params: String?, callBackFunction: CallBackFunction?) {
        ShareWhatsappModule(baseView.webView).shareFromWebView(baseView, params, callBackFunction)
    }

    fun shareSnapChat(params: String?, callBackFunction: CallBackFunction?) {
        ShareSnapChatModule(baseView.webView).handleShare(baseView, params, callBackFunction)
    }

    fun shareTwitter(params: String?, callBackFunction: CallBackFunction?) {
        ShareTwitterModule(baseView.webView).shareFromWebView(baseView, params, callBackFunction)
    }

    fun getFacebookToken(param: String?, callBackFunction: CallBackFunction?) {
        GetFacebookTokenModule().requestFacebookToken(baseView, param, callBackFunction)
    }

    fun getGoogleToken(param: String?, callBackFunction: CallBackFunction?) {
        GetGoogleTokenModule().requestGoogleToken(baseView, param, callBackFunction)
    }

    fun getCid(callback: CallBackFunction?) {
        CidModule().handle(baseView, "", callback)
    }

    fun encrypt(param: String?, callBackFunction: CallBackFunction?) {
        EncryptModule().handle(baseView, param, callBackFunction)
    }

    fun openBrowser(param: String?, callBackFunction: CallBackFunction?) {
        OpenBrowserModule().execute(baseView, param, callBackFunction)
    }

    fun refreshAccountDot(param: String?, function: CallBackFunction) {
        // param is not read; the page is answered with null first, then RefreshAccountDot
        // subscribers on the default EventBus are notified.
        function.onCallBack(null)
        EventBus.getDefault().post(RefreshAccountDot())
    }

    fun updateCartCount(function: CallBackFunction) {
        // The event is posted before the reply, and the reply is always the fixed JSON
        // {"code":0,"message":""} whatever the subscribers do.
        EventBus.getDefault().post(UpdateCartCountEvent())
        val baseJson = JsonObject()
        baseJson.addProperty("code", 0)
        baseJson.addProperty("message", "")
        function.onCallBack(baseJson.toString())
    }

    fun uploadAvatar(param: String?, callBackFunction: CallBackFunction?) {
        UploadAvatarModule().execute(baseView, param, callBackFunction)
    }

    fun addEvent(type: String?, callBackFunction: CallBackFunction?) {
        AddEventModule().handle(baseView, type, callBackFunction)
    }

    fun getCache(param: String?, callback: CallBackFunction?) {
        GetCacheModule().handle(baseView, param, callback)
    }

    /**
     * Unlike the other bridge methods this takes an Int, which is passed unchanged to the location
     * module.
     */
    fun requestLocation(param: Int, callback: CallBackFunction?) {
        RequestLocationModule().execute(baseView, param, callback)
    }

    fun saveCache(param: String?, callBackFunction: CallBackFunction?) {
        SaveCacheModule().execute(baseView, param, callBackFunction)
    }

    fun getCookies(callBackFunction: CallBackFunction?) {
        CookiesModule().handle(baseView, "", callBackFunction)
    }

    fun getAlbumImages(params: String?, callBackFunction: CallBackFunction?) {
        GetAlbumImagesModule().handle(baseView, params, callBackFunction)
    }

    fun showToast(toast: String) {
        // Empty toast strings are dropped without showing anything.
        if (!TextUtils.isEmpty(toast)) {
            ToastUtils.showText(toast)
        }
    }

    fun openMarket() {
        MarketUtil.openMarket(context)
    }

    fun getImageFromCamera(params: String?, callBackFunction: CallBackFunction?) {
        GetImageFromCameraModule().requestCameraPermission(baseView, params, callBackFunction)
    }

    fun securityCheck(params: String?, callBackFunction: CallBackFunction?) {
        SecurityCheckModule().execute(baseView, params, callBackFunction)
    }

    fun getLastLoginInfo(callBackFunction: CallBackFunction?) {
        GetLastLoginInfoModule().requestLastLoginInfo(baseView, "", callBackFunction)
    }

    fun openPayment(paymentInfo: PaymentInfo) {
        try {
            // closeActivity runs after this block whether or not the payment screen started, so a
            // failure closes the page with only a logged exception.
            PayActivity.startPayment(context, paymentInfo.url, paymentInfo.order_name)
        } catch (e: Exception) {
            LogException.logExceptionWithMessage("open_payment_failed", e.message.orEmpty())
        }
        closeActivity()
    }

    fun dispatchNativeCall(func: String, param: String?, callBackFunction: CallBackFunction?) {
        // An unknown func name matches no branch, so nothing runs and the callback is never
        // answered.
        when (func) {
            "saveImageToAlbum" -> {
                SaveImageToAlbumModule().execute(baseView, param, callBackFunction)
            }
            "scanCode" -> {
                ScanCodeModule().handleScanRequest(baseView, param, callBackFunction)
            }
            "jumpPermissionSettings" -> {
                JumpToPermissionSettingsModule().execute(baseView, param, callBackFunction)
            }
        }
    }

    fun selectOrder(orderMessage: OrderMessage?) {
        // This is the only method usable with the order constructor; on a listener built the other
        // way it throws, because onOrderSelectListener was never set.
        onOrderSelectListener.onOrderSelected(orderMessage)
    }

    fun playShortAudio(func: String, param: String?, callBackFunction: CallBackFunction?) {
        // Lazy creation: the first call builds the module and every later call reuses it.
        if(shortAudioModule == null){
            shortAudioModule = PlayShortAudioModule()
        }
        shortAudioModule?.handleJsCall(func, baseView, param, callBackFunction)
    }

    fun playLongAudio(func: String, param: String?, callBackFunction: CallBackFunction?) {
        // Same lazy reuse as playShortAudio, kept in a separate field so the two players never
        // share an instance.
        if(longAudioModule == null){
            longAudioModule = PlayLongAudioModule()
        }
        longAudioModule?.handleJsCall(func, baseView, param, callBackFunction)
    }

    fun notificationPermission(callBackFunction: CallBackFunction?) {
        NotificationPermissionModule().execute(baseView, "", callBackFunction)
    }

    fun nativeRN(param: String?, callBackFunction: CallBackFunction?) {
        NativeRNModule().execute(baseView, param, callBackFunction)
    }

    fun openRouterPage() {
        RouterManager.openUrl(context, RouterUrlProvider.selectLanguageUrl())
    }

    fun reportH5Trace(traceData: String?, callBackFunction: CallBackFunction?) {
        // An empty or null payload is answered at once with null, and nothing is tracked.
        if (TextUtils.isEmpty(traceData)) {
            callBackFunction?.onCallBack(null)
            return
        }

        try {
            // Gson parses the payload into a LinkedTreeMap; a payload that fails to parse throws
            // into the outer catch, which discards the error.
            val data = JSON.fromJson(traceData, LinkedTreeMap::class.java) as LinkedTreeMap<*, *>?
            if (data != null && !data.isEmpty()) {
                if (AppUtils.isAppDebug()) {
                    Log.i("h5-trace", "trace data = $traceData")
                }

                // Each field is read in its own try, so a wrong type clears only that field; Gson
                // turns JSON numbers into Double, so {"mid":12} makes the String cast fail and mid
                // becomes null.
                val eventType = try {
                    data["event_type"] as String?
                } catch (exception: Exception) {
                    null
                }

                val mid = try {
                    data["mid"] as String?
                } catch (exception: Exception) {
                    null
                }

                val extra = try {
                    data["extra"] as MutableMap<*, *>?
                } catch (exception: Exception) {
                    null
                }

                // A missing event_type or mid becomes an empty string; for
                // {"event_type":"click","extra":{"a":"b"}} this tracks ("click", "", {a=b},
                // baseView).
                YYTacker.trackEvent(eventType ?: "", mid ?: "", extra, baseView)
            }
        } catch (exception: Exception) {
        }

        // Reached after success and after any parse error alike, so the page always gets a null
        // reply.
        callBackFunction?.onCallBack(null)
    }

    fun downloadImage(param: String?, callBackFunction: CallBackFunction?) {
        DownloadImageModule().handle(baseView, param, callBackFunction)
    }


    fun setWebViewLongClick() {
        // Replaces any long-click listener already set on the web view; if getWebView() returns
        // null, nothing is set.
        baseView.getWebView()?.setOnLongClickListener { v -> onWebViewLongClick(v) }
    }

    private fun onWebViewLongClick(v: View?): Boolean {
        // Returning false leaves the long click unconsumed, so the web view's default long-press
        // handling still runs.
        return false
    }


    /**
     * Not open and has an empty body, so calls have no effect and a subclass cannot change it.
     */
    fun trackEvent(data: String?) {

    }

    /**
     * Open with an empty body, so resolve is never answered unless a subclass overrides this.
     */
    open fun uploadImageOrVideo(data: String?, resolve: CallBackFunction?) {

    }

    open fun showTitleRightIcon(data: String?, resolve: CallBackFunction?) {

    }

    open fun showTitleRightIcon2(data: String?, resolve: CallBackFunction?) {

    }

    open fun uploadAlbumVideo(data: String?, resolve: CallBackFunction?) {

    }

    open fun uploadPhotoVideo(data: String?, resolve: CallBackFunction?) {

    }

    open fun uploadPicturesImage(data: String?, resolve: CallBackFunction?) {

    }

    open fun uploadPhotoImage(data: String?, resolve: CallBackFunction?) {

    }

    open fun requireId(id: String) {

    }

    open fun playVideo(data: String?, resolve: CallBackFunction?) {

    }

    open fun reloadOriginalUrl() {

    }

    /**
     * Not open and has an empty body: the resolve callback is never invoked.
     */
    fun getUdeskInfo(resolve: CallBackFunction?) {

    }

    open fun requestClose() {

    }

    open fun furnitureResult(data: String?, resolve: CallBackFunction?) {

    }

    open fun onLoginSucceed() {

    }


    /**
     * Open hook with an empty body; visibility changes have no effect unless a subclass overrides
     * it.
     */
    open fun onVisibilityChanged(visible: Boolean) {

    }
}
