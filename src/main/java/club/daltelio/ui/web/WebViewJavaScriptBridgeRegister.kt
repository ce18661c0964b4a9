/*
 * Connects named messages sent by JavaScript in the web page to native actions. During
 * construction, each message name is registered on the web view with a lambda that moves work to
 * the main thread through ThreadUtils.runOnMainThread and then calls a private method here. Most
 * of those methods pass the raw data string and the reply callback straight to
 * jsInterfaceListener, which does the real work and can answer the page. A few methods do their
 * own work instead: parsing JSON for URL changes, location timeouts and payment orders, writing
 * preferences, and the Adjust deep-link call. The class keeps no state beyond its two constructor
 * fields, so every handler exists as soon as an instance is built.
 */
package club.daltelio.ui.web

import android.net.Uri
import club.daltelio.baselibrary.analytics.LogException
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.udesk.OrderMessage
import club.daltelio.ui.login.signup.CaptchaVerifiedEvent
import club.daltelio.ui.web.model.PaymentInfo
import com.adjust.sdk.Adjust
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

/**
 * js 交互代码分离 只在这里填写native处理代码
 */
class WebViewJavaScriptBridgeRegister(private val webView: FFWebView,
                                      private val jsInterfaceListener: JsInterfaceListener) {

    /**
     * Every handler is registered here, in one pass, when the object is built; a message name the
     * page sends only reaches native code if it is registered in this block or through
     * registerForwardedHandler. Lambdas written with underscores ignore the page's data or
     * callback, so those handlers can never send a reply.
     */
    init {
        webView.registerJsHandler("selectCountry") { _, _ ->
            ThreadUtils.runOnMainThread { startSelectCountry() }
        }

        webView.registerJsHandler("selectLanguage") { _, _ ->
            ThreadUtils.runOnMainThread { openRouterPage() }
        }

        webView.registerJsHandler("errorReload") { _, _ ->
            ThreadUtils.runOnMainThread { errorReload() }
        }

        webView.registerJsHandler("goBack") { _, _ ->
            ThreadUtils.runOnMainThread { goBack() }
        }

        // The raw payload is passed on unparsed; onUrlChanged does the parsing on the main thread,
        // and its try block is what absorbs malformed input.
        webView.registerJsHandler("url_changed") { data, _ ->
            ThreadUtils.runOnMainThread { onUrlChanged(data) }
        }

        webView.registerJsHandler("fb_logout") { _, _ ->
            ThreadUtils.runOnMainThread { logoutUser() }
        }

        webView.registerJsHandler("login_succeed") { _, _ ->
            ThreadUtils.runOnMainThread { onLoginSucceed() }
        }

        webView.registerJsHandler("backToHome") { _, _ ->
            ThreadUtils.runOnMainThread { goHome() }
        }

        // The payload is a boolean written as text, for example "true" or "false"; showLoading
        // turns it into the visibility flag.
        webView.registerJsHandler("show_loading") { data, _ ->
            ThreadUtils.runOnMainThread { showLoading(data) }
        }

        // Despite the method's name, "change_gender" writes the selected-gender preference and not
        // any generic storage.
        webView.registerJsHandler("change_gender") { data, _ ->
            ThreadUtils.runOnMainThread { setLocalStorage(data) }
        }

        // "set_local_storage" overwrites the stored cookie string through setCache. This is
        // separate from the "setCache" message below, which goes to the listener's saveCache.
        webView.registerJsHandler("set_local_storage") { data, _ ->
            ThreadUtils.runOnMainThread { setCache(data) }
        }

        webView.registerJsHandler("share_facebook") { data, callback ->
            ThreadUtils.runOnMainThread { shareFacebook(data, callback) }
        }

        webView.registerJsHandler("share_messenger") { data, callback ->
            ThreadUtils.runOnMainThread { shareMessenger(data, callback) }
        }

        webView.registerJsHandler("share_whatsapp") { data, callback ->
            ThreadUtils.runOnMainThread { shareWhatsapp(data, callback) }
        }

        webView.registerJsHandler("share") { data, callback ->
            ThreadUtils.runOnMainThread { shareMore(data, callback) }
        }

        webView.registerJsHandler("report_event") { data, callback ->
            ThreadUtils.runOnMainThread { thirdPartyLog(data, callback) }
        }

        webView.registerJsHandler("show_toast") { data, _ ->
            ThreadUtils.runOnMainThread { showToast(data) }
        }

        webView.registerJsHandler("goToScore") { _, _ ->
            ThreadUtils.runOnMainThread { openMarket() }
        }

        webView.registerJsHandler("isNotificationEnabled") { _, callback ->
            ThreadUtils.runOnMainThread { getNotificationStatus(callback) }
        }

        webView.registerJsHandler("requestNotificationPermission") { _, callback ->
            ThreadUtils.runOnMainThread { notificationPermission(callback) }
        }

        webView.registerJsHandler("goSettingPage") { _, _ ->
            ThreadUtils.runOnMainThread { openSettings() }
        }

        webView.registerJsHandler("open_payment") { data, _ ->
            ThreadUtils.runOnMainThread { openPayment(data) }
        }

        webView.registerJsHandler("isGooglePayReady") { data, callback ->
            ThreadUtils.runOnMainThread { isGooglePayReady(data, callback) }
        }

        webView.registerJsHandler("triggerGooglePay") { data, callback ->
            ThreadUtils.runOnMainThread { triggerGooglePay(data, callback) }
        }

        webView.registerJsHandler("change_cart_num") { _, callback ->
            ThreadUtils.runOnMainThread { changeCartNum(callback) }
        }

        webView.registerJsHandler("login") { data, callback ->
            ThreadUtils.runOnMainThread { login(data, callback) }
        }

        webView.registerJsHandler("close_webview_page") { _, _ ->
            ThreadUtils.runOnMainThread { closeActivity() }
        }

        webView.registerJsHandler("adjust_open_url") { data, _ ->
            ThreadUtils.runOnMainThread { adjustOpenUrl(data) }
        }

        // Both "getLocation" and "requestLocation" end in the same listener call. This one expects
        // a bare integer string as its payload, while the next one expects a JSON object with a
        // "timeout" field.
        webView.registerJsHandler("getLocation") { data, callback ->
            ThreadUtils.runOnMainThread { getLocation(data, callback) }
        }

        webView.registerJsHandler("requestLocation") { data, callback ->
            ThreadUtils.runOnMainThread { requestLocation(data, callback) }
        }

        webView.registerJsHandler("add_event") { data, callback ->
            ThreadUtils.runOnMainThread { addEvent(data, callback) }
        }

        webView.registerJsHandler("getAlbumImages") { data, callback ->
            ThreadUtils.runOnMainThread { getAlbumImages(data, callback) }
        }

        webView.registerJsHandler("onRenderStart") { _, _ ->
            ThreadUtils.runOnMainThread { onPageReady() }
        }

        webView.registerJsHandler("onRenderFinish") { _, _ ->
            ThreadUtils.runOnMainThread { initOnce() }
        }

        webView.registerJsHandler("register_pageid") { data, _ ->
            ThreadUtils.runOnMainThread { requireId(data) }
        }

        webView.registerJsHandler("track_event") { data, _ ->
            ThreadUtils.runOnMainThread { trackEvent(data) }
        }

        webView.registerJsHandler("encrypt") { data, callback ->
            ThreadUtils.runOnMainThread { encrypt(data, callback) }
        }

        webView.registerJsHandler("downloadImage") { data, callback ->
            ThreadUtils.runOnMainThread { downloadImage(data, callback) }
        }

        webView.registerJsHandler("getImageFromCamera") { data, callback ->
            ThreadUtils.runOnMainThread { getImageFromCamera(data, callback) }
        }

        webView.registerJsHandler("uploadAvatar") { data, callback ->
            ThreadUtils.runOnMainThread { uploadAvatar(data, callback) }
        }

        webView.registerJsHandler("native_rn") { data, callback ->
            ThreadUtils.runOnMainThread { nativeRN(data, callback) }
        }

        webView.registerJsHandler("setCache") { data, callback ->
            ThreadUtils.runOnMainThread { saveCache(data, callback) }
        }

        webView.registerJsHandler("getCache") { data, callback ->
            ThreadUtils.runOnMainThread { getCache(data, callback) }
        }

        webView.registerJsHandler("getStatusBarHeight") { data, callback ->
            ThreadUtils.runOnMainThread { statusBar(data, callback) }
        }

        webView.registerJsHandler("openBrowser") { data, callback ->
            ThreadUtils.runOnMainThread { openBrowser(data, callback) }
        }

        webView.registerJsHandler("securityCheck") { data, callback ->
            ThreadUtils.runOnMainThread { securityCheck(data, callback) }
        }

        webView.registerJsHandler("getFacebookToken") { data, callback ->
            ThreadUtils.runOnMainThread { getFacebookToken(data, callback) }
        }

        webView.registerJsHandler("getGoogleToken") { data, callback ->
            ThreadUtils.runOnMainThread { getGoogleToken(data, callback) }
        }

        // The payload is parsed into an OrderMessage on the thread that delivers the bridge call,
        // before the main-thread hop. Nothing here catches a parse exception, so one would end the
        // handler before selectOrder is scheduled.
        webView.registerJsHandler("sendUdeskMessage") { data, _ ->
            val orderMsg = JsonUtil.getInstance().parseJson(data, OrderMessage::class.java)
            // orderMsg is nullable, so a null result from parseJson is forwarded unchanged to
            // selectOrder.
            ThreadUtils.runOnMainThread { selectOrder(orderMsg) }
        }

        webView.registerJsHandler("setPasteAvailable") { _, _ ->
            ThreadUtils.runOnMainThread { setWebViewLongClick() }
        }

        webView.registerJsHandler("sendAddressBook") { _, callback ->
            ThreadUtils.runOnMainThread { getContact(callback) }
        }

        webView.registerJsHandler("getPackageIsExist") { data, callback ->
            ThreadUtils.runOnMainThread { getPackageExist(data, callback) }
        }

        // Unlike the other handlers, this one posts the event directly without hopping to the main
        // thread. Any subscriber needing the UI thread has to arrange that itself.
        webView.registerJsHandler("onCaptchaVerified") { _, _ ->
            RxBus.post(CaptchaVerifiedEvent())
        }

        webView.registerJsHandler("getLastLoginInfo") { _, callback ->
            ThreadUtils.runOnMainThread { getLastLoginInfo(callback) }
        }

        webView.registerJsHandler("getLoginInfo") { _, callback ->
            ThreadUtils.runOnMainThread { getLoginInfo(callback) }
        }

        webView.registerJsHandler("logout") { _, callback ->
            ThreadUtils.runOnMainThread { logout(callback) }
        }

        webView.registerJsHandler("getUdeskInfo") { _, callback ->
            ThreadUtils.runOnMainThread { getUdeskInfo(callback) }
        }

        webView.registerJsHandler("share_twitter") { data, callback ->
            ThreadUtils.runOnMainThread { shareTwitter(data, callback) }
        }

        webView.registerJsHandler("share_snapchat") { data, callback ->
            ThreadUtils.runOnMainThread { shareSnapChat(data, callback) }
        }

        webView.registerJsHandler("refreshUserCenterRedDot") { data, callback ->
            ThreadUtils.runOnMainThread { refreshAccountDot(data, callback) }
        }

        webView.registerJsHandler("emit") { data, callback ->
            ThreadUtils.runOnMainThread { postEvent(data, callback) }
        }

        webView.registerJsHandler("getLocalCidInfo") { _, callback ->
            ThreadUtils.runOnMainThread { getCid(callback) }
        }

        webView.registerJsHandler("getCookies") { _, callback ->
            ThreadUtils.runOnMainThread { getCookies(callback) }
        }

        webView.registerJsHandler("trace") { data, callback ->
            ThreadUtils.runOnMainThread { reportH5Trace(data, callback) }
        }

        webView.registerJsHandler("uploadImageOrVideo") { data, callback ->
            ThreadUtils.runOnMainThread { uploadImageOrVideo(data, callback) }
        }

        webView.registerJsHandler("showTitleRightIcon") { data, callback ->
            ThreadUtils.runOnMainThread { showTitleRightIcon(data, callback) }
        }

        webView.registerJsHandler("showTitleRightIcon2") { data, callback ->
            ThreadUtils.runOnMainThread { showTitleRightIcon2(data, callback) }
        }

        webView.registerJsHandler("uploadAlbumVideo") { data, callback ->
            ThreadUtils.runOnMainThread { uploadAlbumVideo(data, callback) }
        }

        webView.registerJsHandler("uploadPhotoVideo") { data, callback ->
            ThreadUtils.runOnMainThread { uploadPhotoVideo(data, callback) }
        }

        webView.registerJsHandler("uploadPicturesImage") { data, callback ->
            ThreadUtils.runOnMainThread { uploadPicturesImage(data, callback) }
        }

        webView.registerJsHandler("uploadPhotoImage") { data, callback ->
            ThreadUtils.runOnMainThread { uploadPhotoImage(data, callback) }
        }

        // The page must send the message name exactly as spelled here, "palyVideo", for it to
        // reach playVideo.
        webView.registerJsHandler("palyVideo") { data, callback ->
            ThreadUtils.runOnMainThread { playVideo(data, callback) }
        }

        webView.registerJsHandler("furnitureResult") { data, callback ->
            ThreadUtils.runOnMainThread { furnitureResult(data, callback) }
        }

        // Vibration, short audio, long audio and payment messages share one listener method per
        // group. The message name is passed as actionName so the listener can tell the variants
        // apart; for example, "vibrateShort" becomes vibrate("vibrateShort", data, callback).
        webView.registerJsHandler("vibrateLong") { data, callback ->
            ThreadUtils.runOnMainThread { vibrate("vibrateLong", data, callback) }
        }

        webView.registerJsHandler("vibrateShort") { data, callback ->
            ThreadUtils.runOnMainThread { vibrate("vibrateShort", data, callback) }
        }

        webView.registerJsHandler("playShortAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playShortAudio("playShortAudio", data, callback) }
        }

        webView.registerJsHandler("stopShortAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playShortAudio("stopShortAudio", data, callback) }
        }

        // Both "isSupportPayment" here and "requestPayment" below go through pay, and only the
        // actionName string tells them apart.
        webView.registerJsHandler("isSupportPayment") { data, callback ->
            ThreadUtils.runOnMainThread { pay("isSupportPayment", data, callback) }
        }

        // The four long-audio messages, play, pause, resume and stop, all go to playLongAudio. For
        // example, "pauseLongAudio" arrives as playLongAudio("pauseLongAudio", data, callback).
        webView.registerJsHandler("playLongAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playLongAudio("playLongAudio", data, callback) }
        }

        webView.registerJsHandler("pauseLongAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playLongAudio("pauseLongAudio", data, callback) }
        }

        webView.registerJsHandler("resumeLongAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playLongAudio("resumeLongAudio", data, callback) }
        }

        webView.registerJsHandler("stopLongAudio") { data, callback ->
            ThreadUtils.runOnMainThread { playLongAudio("stopLongAudio", data, callback) }
        }

        webView.registerJsHandler("requestPayment") { data, callback ->
            ThreadUtils.runOnMainThread { pay("requestPayment", data, callback) }
        }

        // These messages have no dedicated method here. The listener receives the message name
        // itself and chooses what to do.
        registerForwardedHandler("saveImageToAlbum")
        registerForwardedHandler("scanCode")
        registerForwardedHandler("jumpPermissionSettings")
    }

    /**
     * Registers a handler that passes its own name together with the data on to the listener.
     */
    private fun registerForwardedHandler(func: String) {
        // func is captured by the lambda, so each registration forwards its own name; "scanCode"
        // becomes dispatchNativeCall("scanCode", data, callback) on the main thread.
        webView.registerJsHandler(func) { data: String?, callback: CallBackFunction? ->
            ThreadUtils.runOnMainThread { jsInterfaceListener.dispatchNativeCall(func, data, callback) }
        }
    }

    /**
     *  地区选择
     */
    private fun startSelectCountry() {
        // Forwards the page's country-selection request to the listener.
        jsInterfaceListener.startSelectCountry()
    }

    /**
     *  语言选择
     */
    private fun openRouterPage() {
        // Forwards the page's language-selection request to the listener.
        jsInterfaceListener.openRouterPage()
    }

    /**
     * Sent by the page's error view; the listener reloads its own stored URL, since this message
     * carries no URL.
     */
    private fun errorReload() {
        jsInterfaceListener.reloadOriginalUrl()
    }

    /**
     * A "goBack" from the page asks the listener to close rather than to step back in web history.
     */
    private fun goBack() {
        jsInterfaceListener.requestClose()
    }

    /**
     * Expects a JSON object with a string "url" and an object "config". For example,
     * {"url":"/a","config":{"k":1}} yields the array ["/a", "{\"k\":1}"], with config turned back
     * into compact JSON text.
     */
    private fun onUrlChanged(data: String?) {
        try {
            // A null payload, invalid JSON, or a top-level value that is not an object all throw
            // here and land in the catch block.
            val obj = JsonParser().parse(data).asJsonObject
            // A missing "url" or "config" key gives null from the lookup, and the following
            // accessor then throws, so the listener is not called at all.
            val params = arrayOf(obj["url"].asString,
                    obj["config"].asJsonObject.toString())
            jsInterfaceListener.logUrlChanged(params)
        } catch (e: Exception) {
            // The log line joins the exception message and the raw payload; a null message appears
            // as the text "null".
            ActionLog.log("url_changed", e.message + data)
            Crashlytics.recordException(e)
        }

    }

    /**
     * Reached from the "fb_logout" message and hands the whole logout to the listener.
     */
    private fun logoutUser() {
        jsInterfaceListener.logoutUser()
    }

    /**
     * Tells the listener the page reports a successful login; no data is read.
     */
    private fun onLoginSucceed() {
        jsInterfaceListener.onLoginSucceed()
    }

    /**
     * Asks the listener to return to the app's home screen.
     */
    private fun goHome() {
        jsInterfaceListener.goHome()
    }

    /**
     * Turns the "show_loading" payload into a visibility flag.
     */
    private fun showLoading(data: String?) {
        try {
            // Only "true" in any letter case gives true. A null payload, "1" or "yes" all give
            // false, so any payload the page does not spell that way becomes false.
            jsInterfaceListener.onVisibilityChanged(data != null && data.toBoolean())
        } catch (e: Exception) {
            ActionLog.log("show_loading", e.message + data)
            Crashlytics.recordException(e)
        }
    }

    /**
     * Called by the "change_gender" message and stores the payload as the selected gender.
     */
    private fun setLocalStorage(data: String?) {
        // The value is written, and the update flag raised, only when it differs from the stored
        // one. Sending the same gender twice therefore leaves the flag as it was; a null payload
        // replacing a stored value counts as a change.
        if (PreferenceStorageUtils.getInstance().selectGender != data) {
            PreferenceStorageUtils.getInstance().selectGender = data
            PreferenceStorageUtils.getInstance().setIsUpdateGender(true)
        }
    }

    /**
     * Replaces the stored cookie string with the raw payload every time, including null, without
     * comparing against the old value.
     */
    private fun setCache(data: String?) {
        PreferenceStorageUtils.getInstance().cookieStorage = data
    }

    /**
     * The share methods below pass the payload and callback on untouched, so the listener decides
     * the payload format and when to answer the page.
     */
    private fun shareFacebook(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareFacebook(data, callback)
    }

    private fun shareMessenger(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareMessenger(data, callback)
    }

    private fun shareWhatsapp(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareWhatsapp(data, callback)
    }

    private fun shareMore(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareMore(data, callback)
    }

    /**
     * Reached from "report_event"; event logging is left entirely to the listener.
     */
    private fun thirdPartyLog(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.thirdPartyLog(data, callback)
    }

    private fun showToast(data: String) {
        jsInterfaceListener.showToast(data)
    }

    private fun openMarket() {
        jsInterfaceListener.openMarket()
    }

    /**
     * The listener replies to the page through callback with the notification state.
     */
    private fun getNotificationStatus(callback: CallBackFunction?) {
        jsInterfaceListener.getNotificationStatus(callback)
    }

    /**
     * The listener requests permission and is expected to report the outcome through callback.
     */
    private fun notificationPermission(callback: CallBackFunction?) {
        jsInterfaceListener.notificationPermission(callback)
    }

    private fun openSettings() {
        jsInterfaceListener.openSettings()
    }

    /**
     * Reached from "open_payment" and receives the order as a JSON string.
     */
    private fun openPayment(orderInfo: String?) {

        try {

            // The JSON is mapped onto PaymentInfo; a null result skips the listener call, so
            // nothing at all happens for it.
            val paymentOrder = JsonUtil.getInstance().parseJson(orderInfo, PaymentInfo::class.java)
            paymentOrder?.let { jsInterfaceListener.openPayment(it) }

        } catch (e: Exception) {
            ActionLog.log("open_payment", e.message + orderInfo)
            // Failures are reported with the raw order text attached; a null orderInfo appears as
            // "null" because toString is called on a nullable string.
            LogException.logExceptionWithDetails("open payment failed", e.message ?: "", orderInfo.toString())
        }
    }

    /**
     * The try block only covers exceptions thrown while the listener call is running. A failure
     * the listener reports later, through callback, never reaches this catch.
     */
    private fun isGooglePayReady(data: String?, callback: CallBackFunction?) {
        try {
            jsInterfaceListener.googlePayReady(data, callback)
        } catch (e: Exception) {
            ActionLog.log("isGooglePayReady", e.message + data)
            LogException.logExceptionWithDetails("google pay failed", e.message ?: "", data.toString())
        }
    }

    /**
     * Same pattern as isGooglePayReady: the order string is forwarded unparsed, and only
     * synchronous failures are logged.
     */
    private fun triggerGooglePay(orderInfo: String?, callback: CallBackFunction) {
        try {
            jsInterfaceListener.triggerGooglePay(orderInfo, callback)
        } catch (e: Exception) {
            ActionLog.log("triggerGooglePay", e.message + orderInfo)
            LogException.logExceptionWithDetails("google pay failed", e.message ?: "", orderInfo.toString())
        }
    }

    /**
     * Reached from "change_cart_num", which sends no data. The listener supplies the count and
     * answers through callback.
     */
    private fun changeCartNum(callback: CallBackFunction) {
        try {
            jsInterfaceListener.updateCartCount(callback)
        } catch (e: Exception) {
            ActionLog.log("change_cart_num", e.message)
            Crashlytics.recordException(e)
        }
    }

    /**
     * Credentials or login options in msg are not inspected here.
     */
    private fun login(msg: String?, callback: CallBackFunction?) {
        jsInterfaceListener.login(msg, callback)
    }

    /**
     * Reached from "close_webview_page" and ends the hosting screen through the listener.
     */
    private fun closeActivity() {
        jsInterfaceListener.closeActivity()
    }

    /**
     * Passes the page-supplied URL to the Adjust SDK as a deep link being opened.
     */
    private fun adjustOpenUrl(data: String?) {
        try {
            // Uri.parse throws for a null payload; that failure is logged locally and its stack
            // trace printed, but it is not recorded in Crashlytics.
            Adjust.appWillOpenUrl(Uri.parse(data))
        } catch (e: Exception) {
            ActionLog.log("adjust_open_url", e.message + data)
            e.printStackTrace()
        }

    }

    /**
     * Treats the payload as a plain integer that the listener receives as its requestLocation
     * argument.
     */
    private fun getLocation(data: String?, callback: CallBackFunction?) {
        try {
            // A null payload fails at the not-null assertion, and text such as "abc" or "1.5"
            // fails in toInt. A payload of "5000" passes 5000. In every failure case callback is
            // never invoked, so the page gets no reply.
            jsInterfaceListener.requestLocation(data!!.toInt(), callback)
        } catch (e: Exception) {
            ActionLog.log("getLocation", e.message + data)
            Crashlytics.recordException(e)
        }

    }

    /**
     * Reads the timeout from a JSON object, for example {"timeout":3000}, which gives 3000.
     */
    private fun requestLocation(data: String?, callback: CallBackFunction?) {
        try {
            val params = JsonParser().parse(data).asJsonObject
            // asInt also accepts a numeric string, so {"timeout":"3000"} gives 3000 too. A missing
            // key throws and lands in the catch without calling back.
            val timeout = params["timeout"].asInt

            jsInterfaceListener.requestLocation(timeout, callback)
        } catch (e: Exception) {
            ActionLog.log("requestLocation", e.message + data)
            Crashlytics.recordException(e)
        }

    }

    /**
     * Reached from "add_event"; the listener owns both the event handling and any reply.
     */
    private fun addEvent(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.addEvent(data, callback)
    }

    /**
     * The payload's options for which album images to return are read by the listener, not here.
     */
    private fun getAlbumImages(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getAlbumImages(data, callback)
    }

    /**
     * Reached from "onRenderStart", the earlier of the two render messages.
     */
    private fun onPageReady() {
        jsInterfaceListener.onPageReady()
    }

    /**
     * Reached from "onRenderFinish"; any once-only behaviour is up to the listener.
     */
    private fun initOnce() {
        jsInterfaceListener.initOnce()
    }

    /**
     * Reached from "register_pageid"; the payload is the id passed on unchanged.
     */
    private fun requireId(data: String) {
        jsInterfaceListener.requireId(data)
    }

    private fun trackEvent(data: String?) {
        jsInterfaceListener.trackEvent(data)
    }

    /**
     * The "encrypt" payload goes to the listener as it stands, and the result comes back through
     * callback.
     */
    private fun encrypt(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.encrypt(data, callback)
    }

    private fun downloadImage(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.downloadImage(data, callback)
    }

    private fun getImageFromCamera(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getImageFromCamera(data, callback)
    }

    private fun uploadAvatar(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadAvatar(data, callback)
    }

    private fun nativeRN(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.nativeRN(data, callback)
    }

    /**
     * Reached from the "setCache" message and unrelated to the local setCache method, which writes
     * the cookie preference.
     */
    private fun saveCache(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.saveCache(data, callback)
    }

    private fun getCache(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getCache(data, callback)
    }

    /**
     * Reached from "getStatusBarHeight"; the listener replies with the height through callback.
     */
    private fun statusBar(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.statusBar(data, callback)
    }

    /**
     * The payload is taken as the URL to open.
     */
    private fun openBrowser(url: String?, callback: CallBackFunction?) {
        jsInterfaceListener.openBrowser(url, callback)
    }

    private fun securityCheck(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.securityCheck(data, callback)
    }

    private fun getFacebookToken(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getFacebookToken(data, callback)
    }

    private fun getGoogleToken(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getGoogleToken(data, callback)
    }

    /**
     * Receives the OrderMessage already parsed in the "sendUdeskMessage" handler, which may be
     * null.
     */
    private fun selectOrder(orderMsg: OrderMessage?) {
        jsInterfaceListener.selectOrder(orderMsg)
    }

    /**
     * Reached from "setPasteAvailable"; the listener sets up the web view's long-press behaviour.
     */
    private fun setWebViewLongClick() {
        jsInterfaceListener.setWebViewLongClick()
    }

    /**
     * Reached from "sendAddressBook", which sends no data; contacts come back through callback.
     */
    private fun getContact(callback: CallBackFunction?) {
        jsInterfaceListener.getContact(callback)
    }

    /**
     * The "getPackageIsExist" payload is taken as the package name to check.
     */
    private fun getPackageExist(packageName: String?, callback: CallBackFunction?) {
        jsInterfaceListener.getPackageExist(packageName, callback)
    }

    private fun getLastLoginInfo(callback: CallBackFunction?) {
        jsInterfaceListener.getLastLoginInfo(callback)
    }

    private fun getLoginInfo(callback: CallBackFunction?) {
        jsInterfaceListener.getLoginInfo(callback)
    }

    private fun logout(callback: CallBackFunction?) {
        jsInterfaceListener.logout(callback)
    }

    private fun getUdeskInfo(callback: CallBackFunction?) {
        jsInterfaceListener.getUdeskInfo(callback)
    }

    private fun shareTwitter(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareTwitter(data, callback)
    }

    private fun shareSnapChat(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.shareSnapChat(data, callback)
    }

    /**
     * Reached from "refreshUserCenterRedDot"; the callback parameter is non-nullable, unlike most
     * others here.
     */
    private fun refreshAccountDot(data: String?, callback: CallBackFunction) {
        jsInterfaceListener.refreshAccountDot(data, callback)
    }

    /**
     * Reached from "emit"; the payload is passed on as the event to post.
     */
    private fun postEvent(data: String, callback: CallBackFunction) {
        jsInterfaceListener.postEvent(data, callback)
    }

    /**
     * Reached from "getLocalCidInfo" and answers only through callback.
     */
    private fun getCid(callback: CallBackFunction?) {
        jsInterfaceListener.getCid(callback)
    }

    private fun getCookies(callback: CallBackFunction?) {
        jsInterfaceListener.getCookies(callback)
    }

    /**
     * Reached from "trace", with the page's trace data forwarded unchanged.
     */
    private fun reportH5Trace(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.reportH5Trace(data, callback)
    }

    private fun uploadImageOrVideo(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadImageOrVideo(data, callback)
    }

    /**
     * The second variant below is reached from "showTitleRightIcon2" and forwards in the same way
     * to its own listener method.
     */
    private fun showTitleRightIcon(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.showTitleRightIcon(data, callback)
    }

    private fun showTitleRightIcon2(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.showTitleRightIcon2(data, callback)
    }

    /**
     * The four upload methods that follow each map one message name to the listener method of the
     * same name.
     */
    private fun uploadAlbumVideo(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadAlbumVideo(data, callback)
    }

    private fun uploadPhotoVideo(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadPhotoVideo(data, callback)
    }

    private fun uploadPicturesImage(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadPicturesImage(data, callback)
    }

    private fun uploadPhotoImage(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.uploadPhotoImage(data, callback)
    }

    private fun playVideo(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.playVideo(data, callback)
    }

    /**
     * Reached from "furnitureResult"; the listener interprets the result payload.
     */
    private fun furnitureResult(data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.furnitureResult(data, callback)
    }

    /**
     * actionName is either "vibrateLong" or "vibrateShort", as set by the two registrations in
     * init.
     */
    private fun vibrate(actionName: String, data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.vibrate(actionName, data, callback)
    }

    /**
     * actionName is "playShortAudio" or "stopShortAudio"; stopping uses this same method.
     */
    private fun playShortAudio(actionName: String, data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.playShortAudio(actionName, data, callback)
    }

    /**
     * actionName is "isSupportPayment" for the capability check or "requestPayment" for the actual
     * payment request.
     */
    private fun pay(actionName: String, data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.pay(actionName, data, callback)
    }

    /**
     * actionName is one of "playLongAudio", "pauseLongAudio", "resumeLongAudio" or
     * "stopLongAudio".
     */
    private fun playLongAudio(actionName: String, data: String?, callback: CallBackFunction?) {
        jsInterfaceListener.playLongAudio(actionName, data, callback)
    }
}
