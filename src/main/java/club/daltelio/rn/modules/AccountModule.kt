/*
 * Exposes account actions to React Native JavaScript under the name RNAccount: starting a login,
 * logging out, reporting login state and stored login info, and storing the result of a login or
 * signup that ran on the JS side. login picks the default flow, Facebook or Google from the
 * loginType string, and the default flow parks its promise in the companion's shared slot.
 * setLoginInfo and setSignupInfo store the profile through saveUserInfo, emit LOG_IN, set the
 * companion flag, finish the current activity and resolve that parked promise 300 ms later.
 * Results are maps whose code is 0 for success and 1 for failure.
 */
package club.daltelio.rn.modules

import android.text.TextUtils

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.RNActivity
import club.daltelio.rn.base.ReactNativeJson
import club.daltelio.ui.login.helper.RNFacebookLogin
import club.daltelio.ui.login.helper.RNGoogleLogin
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.main.MainActivity
import club.daltelio.ui.web.module.SecurityCheckModule
import club.daltelio.utils.LoginUtils
import club.daltelio.utils.UserUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NoSuchKeyException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class AccountModule(reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {

    /**
     * typeName and LOGIN_TYPE hold the same key: login reads it as a login-method string, while
     * setLoginInfo reads it as an int.
     */
    val typeName: String = "loginType"
    val SIGNUP_TYPE = "signupType"
    val LOGIN_TYPE = "loginType"
    val ERR = "err"
    val RESPONSE = "response"
    val CODE = "code"
    val BODY = "body"
    val USERS = "users"
    /**
     * SIGNUP and LOGIN name the map under body.users that saveUserInfo reads the profile from.
     */
    val SIGNUP = "signUp"
    val LOGIN = "login"
    val USER_PROFILE_DTO = "userProfileDTO"

    /**
     * 参数：
     * loginType 登录的方式：default、facebook、google
     * isFromFastLogin 是否快速登录
     */
    @ReactMethod
    fun login(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_account_module", "login")
        // Every branch runs on the main thread, because the login flows start from the current
        // activity.
        ThreadUtils.runOnMainThread(Runnable {
            var activity: BaseActivity? = null
            // activity is set only when the current activity is an RNActivity; without it, the
            // Facebook and Google branches reject with the network_error string.
            if (currentActivity is RNActivity) {
                activity = currentActivity as BaseActivity
            }
            // A user who is already logged in gets code 0 at once and sees no login UI.
            if (LoginHelper.isLoggedIn()) {
                val resp = Arguments.createMap().apply { putInt("code", 0) }
                promise.resolve(resp)
            } else {
                // A missing loginType key is read as an empty string, which matches no type and so
                // takes the final else branch.
                if (TextUtils.equals(LoginType.DEFAULT.value, try { params.getString(typeName) } catch (e: NoSuchKeyException) { "" } )) {
                    if (LoginHelper.isLoggedIn()) {
                        val resp = Arguments.createMap().apply { putInt("code", 0) }
                        promise.resolve(resp)
                    } else {
                        if (currentActivity != null) {
                            // The promise is also stored in the shared slot, so it can be settled
                            // by the LoginUtils callback or by resolvePendingPromise after
                            // setLoginInfo or setSignupInfo.
                            setMPromise(promise)
                            LoginUtils.login(currentActivity!!) { success ->
                                val resp = Arguments.createMap().apply {
                                    putInt("code", if (success == true) 0 else 1)
                                }
                                promise.resolve(resp)
                            }
                        }
                    }
                } else if (TextUtils.equals(LoginType.FACEBOOK.value, try { params.getString(typeName) } catch (e: NoSuchKeyException) { "" })) { // facebook
                    // The fast-login flag picks 3 or 4, which is passed to the stat event.
                    val isFromFastLogin = params.getBoolean("isFromFastLogin")
                    if (activity != null) {
                        StatAddEventUtil.reportTypedEvent(2, activity, null,
                                if (isFromFastLogin) 3 else 4,
                                "click")
                    }
                    // RNFacebookLogin receives the promise and settles it itself.
                    val rnFacebookLogin = RNFacebookLogin()
                    if (activity != null) {
                        rnFacebookLogin.loginWithFacebook(activity, isFromFastLogin, promise)
                    } else {
                        promise.reject("-1", Utils.getApp().getString(R.string.network_error))
                        ToastUtils.showText(Utils.getApp().getString(R.string.network_error))
                    }
                } else if (TextUtils.equals(LoginType.GOOGLE.value, try { params.getString(typeName) } catch (e: NoSuchKeyException) { "" })) { // google
                    val isFromFastLogin = params.getBoolean("isFromFastLogin")
                    if (activity != null) {
                        StatAddEventUtil.reportTypedEvent(1, activity, null,
                                if (isFromFastLogin) 3 else 4,
                                "click")
                    }
                    if (activity != null) {
                        // The same 3 or 4 value as in the stat event is passed to startSignIn; the
                        // Google helper settles the promise.
                        RNGoogleLogin.getOrCreate(activity, promise).startSignIn(if (isFromFastLogin) 3 else 4)
                    } else {
                        promise.reject("-1", Utils.getApp().getString(R.string.network_error))
                        ToastUtils.showText(Utils.getApp().getString(R.string.network_error))
                    }
                } else {
                    // Any other loginType value, including an absent one, runs the same flow as
                    // default.
                    if (currentActivity != null) {
                        setMPromise(promise)
                        LoginUtils.login(currentActivity!!) { success ->
                            val resp = Arguments.createMap().apply {
                                putInt("code", if (success == true) 0 else 1)
                            }
                            promise.resolve(resp)
                        }
                    }
                }
            }
        })

    }

    @ReactMethod
    fun logOut(params: ReadableMap, promise: Promise) {
        // The companion flag is cleared only when logout2 resolves, so a failed request leaves it
        // set.
        logout2(object : CustomPromise {
            override fun reject(code: String, message: String) {
                promise.reject(code, message)
            }

            override fun resolve(o: Any?) {
                setLoggedIn(false)
                promise.resolve(o)
            }
        })
    }

    @ReactMethod
    fun isLogin(params: ReadableMap, promise: Promise) {
        ActionLog.logEvent("rn_account_module", "isLogin")
        // Resolves LoginHelper's state, not the companion isLogin flag.
        promise.resolve(LoginHelper.isLoggedIn())
    }

    @ReactMethod
    fun getLastLoginType(params: ReadableMap, promise: Promise) {
        // Returns the int stored by setLoginInfo or setSignupInfo.
        val i = PreferenceStorageUtils.getInstance().getLoginType()
        promise.resolve(i)
    }

    @ReactMethod
    fun getLastLoginInfo(params: ReadableMap, promise: Promise) {
        val userInfo = PreferenceStorageUtils.getInstance().getUserInfo()
        // With nothing stored, an empty map is returned; otherwise the JSON string saved by
        // saveUserInfo is turned into a map.
        if (TextUtils.isEmpty(userInfo)) {
            promise.resolve(WritableNativeMap())
        } else {
            ActionLog.logEvent("rn_account_module", "getLastLoginInfo")
            LogUtils.d("getLastLoginInfo")
            promise.resolve(ReactNativeJson.toWritableMap(JSONObject(userInfo)))
        }

    }

    @ReactMethod
    fun setLoginInfo(params: ReadableMap, promise: Promise) {
        // check err
        try {
            // A non-empty err rejects before the response is looked at; a missing required key
            // throws NoSuchKeyException, which the catch below turns into a reject carrying its
            // message.
            val err = params.getString(ERR)
            if (!TextUtils.isEmpty(err)) {
                promise.reject("-1", "some exception happened")
                return
            }
            // check response
            val response = params.getMap(RESPONSE)
            // Success requires response.code to be 0; any other code resolves with code 1 rather
            // than rejecting.
            if (response != null && response.getInt(CODE) == 0) { // login success
                val loginType = params.getInt(LOGIN_TYPE)
                PreferenceStorageUtils.getInstance().setLoginType(loginType)
                // saveUserInfo returns true only after it has already rejected, so returning here
                // keeps the promise from being settled twice.
                if (saveUserInfo(response, LOGIN, promise)) return

                // With no current React context the emitter is null and no event is sent, but the
                // login still completes.
                val emitter = FFApplication.getInstance().getReactNativeHost().getReactInstanceManager().currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                emitter?.emit("LOG_IN", null)
                setLoggedIn(true)
                val resp = Arguments.createMap().apply {
                    putInt("code", 0)
                }
                promise.resolve(resp)
                // The current activity is finished first, and 300 ms later the promise parked by
                // login's default flow resolves with code 0.
                currentActivity?.finish()
                ThreadUtils.runOnMainThreadDelayed(Runnable { resolvePendingPromise(true) }, 300, TimeUnit.MILLISECONDS)
            } else { // login failed
                val resp = Arguments.createMap().apply {
                    putInt("code", 1)
                }
                promise.resolve(resp)
            }
        } catch (e: NoSuchKeyException) {
            promise.reject("-1", e.message)
        }
    }

    /**
     * Works like setLoginInfo, but reads the type from signupType and the profile from the signUp
     * map.
     */
    @ReactMethod
    fun setSignupInfo(params: ReadableMap, promise: Promise) {
        // check err
        val err = params.getString(ERR)
        if (!TextUtils.isEmpty(err)) {
            promise.reject("-1", "some exception happened")
            return
        }
        // check response
        val response = params.getMap(RESPONSE)
        if (response != null && response.getInt(CODE) == 0) { // login success
            val type = params.getInt(SIGNUP_TYPE)
            PreferenceStorageUtils.getInstance().setLoginType(type)
            if (saveUserInfo(response, SIGNUP, promise)) return
            val emitter = FFApplication.getInstance().getReactNativeHost().getReactInstanceManager().currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            emitter?.emit("LOG_IN", null)
            setLoggedIn(true)
            val resp = Arguments.createMap().apply {
                putInt("code", 0)
            }
            promise.resolve(resp)
            currentActivity?.finish()
            ThreadUtils.runOnMainThreadDelayed(Runnable { resolvePendingPromise(true) }, 300, TimeUnit.MILLISECONDS)
        } else { // login failed
            val map = Arguments.createMap().apply {
                putInt("code", 1)
            }
            promise.resolve(map)
        }
    }

    /**
     * Copies a ReadableMap into a JSONObject, recursing into nested maps; a null map gives null,
     * which saveUserInfo treats as a parse failure.
     */
    private fun convertMapToJson(readableMap: ReadableMap?): JSONObject? {
        val `object` = JSONObject()
        val iterator = readableMap?.keySetIterator() ?: return null
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (readableMap.getType(key)) {
                // org.json removes a key when put with null, so null entries are left out of the
                // result.
                ReadableType.Null -> `object`.put(key, null)
                ReadableType.Boolean -> `object`.put(key, readableMap.getBoolean(key))
                // Every number is read as a double, whatever its JS form.
                ReadableType.Number -> `object`.put(key, readableMap.getDouble(key))
                ReadableType.String -> `object`.put(key, readableMap.getString(key))
                ReadableType.Map -> `object`.put(key, convertMapToJson(readableMap.getMap(key)))
                // Arrays are converted by ReactNativeJson; types not listed here are skipped.
                ReadableType.Array -> `object`.put(key, ReactNativeJson.toJsonArray(readableMap.getArray(key)))
                else -> {
                }
            }
        }
        return `object`
    }

    /**
     * Reads body.users.<key>.userProfileDTO, so key "login" reads body.users.login.userProfileDTO.
     * Returns true after rejecting the promise, and false once the profile has been saved.
     */
    private fun saveUserInfo(rn: ReadableMap, key: String, promise: Promise): Boolean {
        val response = rn.getMap(BODY)?.getMap(USERS)?.getMap(key)?.getMap(USER_PROFILE_DTO)
        val responseStr = convertMapToJson(response)?.toString()
        if (responseStr == null) {
            promise.reject("-1", "Failed to parse response data")
            return true
        }
        val loginData = JsonUtil.getInstance().parseJson(responseStr, LoginData::class.java)
        if (loginData == null) {
            promise.reject("-1", "Failed to parse response data")
            return true
        }
        // Stores auth cookies from the account, uid and authorization, using an empty string when
        // authorization is null.
        SecurityCheckModule.saveAuthCookies(
                loginData.showAccount,
                loginData.uid.toString(),
                loginData.authorization ?: ""
        )
        // getLastLoginInfo later returns this stored JSON string.
        PreferenceStorageUtils.getInstance().setUserInfo(responseStr)
        var emailOrPhone = loginData.loginEmail
        // The email is preferred over the phone as the key for the stored avatar.
        if (emailOrPhone == null) emailOrPhone = loginData.loginPhone
        val sex = loginData.sex
        // The gender preference and cookie are updated and flushed only when the gender differs
        // from the current one.
        if (sex != UserUtils.getGender()) {
            PreferenceStorageUtils.getInstance().setSelectGender(sex)
            CookieHelper.syncGender()
            CookieHelper.flushCookies()
        }
        // 保存用户的头像信息
        if (emailOrPhone != null && !TextUtils.isEmpty(loginData.headIcon)) {
            PreferenceStorageUtils.getInstance().addUserAvatar(emailOrPhone, loginData.headIcon)
        }
        return false
    }

    @ReactMethod
    fun getLanguageGuideStatus(params: ReadableMap, promise: Promise) {
        // isLanguageGuideShown always returns false, so this always resolves false.
        val isLanguageGuideShown = isLanguageGuideShown()
        promise.resolve(isLanguageGuideShown)
    }

    @ReactMethod
    fun dismissLanguageGuide(params: ReadableMap, promise: Promise) {
        // Records the guide as shown, then refreshes the account dot when the current activity is
        // MainActivity.
        PreferenceStorageUtils.getInstance().setShowLanguageGuide()

        val mainActivity = currentActivity
        if (mainActivity is MainActivity) {
            mainActivity.refreshAccountDot()
        }
        promise.resolve(true)
    }

    override fun getName(): String = "RNAccount"

    companion object {
        /**
         * Companion state is shared by every instance of this module across the process.
         */
        private var isLogin: Boolean = false
        private var mPromise: Promise? = null

        fun setMPromise(promise: Promise?) {
            mPromise = promise
        }

        fun getMPromise() = mPromise

        /**
         * Resolves the parked promise and clears the slot, so a second call does nothing.
         */
        fun resolvePendingPromise(isLoggedIn: Boolean) {
            mPromise?.let { promise ->
                val resp = Arguments.createMap().apply {
                    putInt("code", if (isLoggedIn) 0 else 1)
                }
                promise.resolve(resp)
                mPromise = null
            }
        }

        fun getIsLogin() = isLogin

        fun setLoggedIn(LoggedIn: Boolean) {
            isLogin = LoggedIn
            // Only a login sets accept-privacy to 0; a logout leaves it as it is.
            if (LoggedIn) {
                PreferenceStorageUtils.getInstance().setAcceptPrivacy(0)
            }
        }

        fun isLanguageGuideShown(): Boolean {
            return false
        }
    }

    /**
     * value is the string login compares against loginType.
     */
    enum class LoginType(val value: String) {
        DEFAULT("default"),
        FACEBOOK("facebook"),
        GOOGLE("google")
    }

}
