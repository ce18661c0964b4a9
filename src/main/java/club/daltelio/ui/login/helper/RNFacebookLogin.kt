/*
 * Signs the user in with Facebook for a React Native caller and settles the caller's Promise with
 * the result. loginWithFacebook starts the Facebook SDK login with the email read permission and
 * registers a callback on the activity's callback manager. On success the Facebook access token
 * goes to the backend through a GraphQL login mutation, and the returned profile is saved to auth
 * cookies and preferences before the promise resolves and the activity finishes. SDK errors,
 * backend failures, stream errors and thrown exceptions reject the promise with "-1" and show a
 * toast, while a cancel resolves it with null.
 */
package club.daltelio.ui.login.helper

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.modules.AccountModule
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getLoginMutation
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.module.SecurityCheckModule
import club.daltelio.ui.web.module.log.FbLoginModule
import club.daltelio.utils.UserUtils

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.Observable

import java.util.Arrays
import java.util.Hashtable
import java.util.concurrent.TimeUnit

class RNFacebookLogin {

    /**
     * Sends a stat event with state 0 and empty info, plus a Firebase LOGIN event whose method is
     * "facebook"; fromRn true passes 3 as the fourth argument, false passes 4.
     */
    private fun reportLoginSuccess(activity: BaseActivity, fromRn: Boolean) {
        val statEventBuilder = Hashtable<String, Any>()
        statEventBuilder["state"] = 0
        statEventBuilder["info"] = ""
        statEventBuilder["b"] = "facebook"
        StatAddEventUtil.reportTypedEvent(
            1,
            activity,
            statEventBuilder,
            if (fromRn) 3 else 4,
            "api"
        )
        val bundle = Bundle()
        bundle.putString("method", "facebook")
        activity.logFirebaseEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    /**
     * Sends the same stat event shape as the success report, with the caller's status and message
     * and no Firebase event. Callers pass either the backend response code and message, or 1 with
     * empty info for SDK and stream errors.
     */
    private fun reportLoginFailure(
        status: Int,
        msg: String,
        activity: BaseActivity,
        fromRn: Boolean
    ) {
        val statEventBuilder = Hashtable<String, Any>()
        statEventBuilder["state"] = status
        statEventBuilder["info"] = msg
        statEventBuilder["b"] = "facebook"
        StatAddEventUtil.reportTypedEvent(
            1,
            activity,
            statEventBuilder,
            if (fromRn) 3 else 4,
            "api"
        )
    }

    /**
     * Passes the activity's Firebase and app-events loggers to FbLoginModule and runs it with the
     * activity and two null arguments; it is called only after the backend login succeeds.
     */
    private fun trackFbLogin(activity: BaseActivity) {
        val firebaseAnalytics = activity.getFirebaseAnalytics()
        FbLoginModule(firebaseAnalytics, activity.getAppEventsLogger()).execute(activity, null, null)
    }

    /**
     * Each outcome settles the promise: backend success resolves {code: 1}, cancel resolves null,
     * and every failure rejects with "-1". The stat events use the channel value picked by fromRn.
     */
    fun loginWithFacebook(
        activity: BaseActivity,
        fromRn: Boolean,
        promise: Promise
    ) {
        // This start event is logged before any SDK call, so it is counted even when the login
        // call throws.
        LogEventAnalysis.getInstance().logAdjustEvent("login_fb_start")
        try {
            LoginManager.getInstance()
                .logInWithReadPermissions(activity, Arrays.asList("email"))
            // The callback is attached to the activity's callback manager, so it only fires once
            // the activity forwards its activity result to that manager.
            LoginManager.getInstance().registerCallback(activity.getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(loginResult: LoginResult) {
                        // Wrapping the login result in an Observable lets the Facebook access
                        // token be flat-mapped into the backend login request.
                        Observable.just(loginResult)
                            .flatMap {
                                val hashMap = hashMapOf<String, Any>()
                                // 4: Facebook login type
                                hashMap["loginType"] = 4
                                // The backend receives the Facebook access token string as
                                // thirdAccessToken.
                                hashMap["thirdAccessToken"] = it.accessToken.token
                                BaseRetrofit.getGQInstance().create(LoginApi::class.java)
                                    .login(getLoginMutation(hashMap))
                            }
                            .subscribe({ response ->
                                if (response.code == 0 && response.body != null) {
                                    // The body is cast to UserWrapper<LoginWrapper>, but the
                                    // profile can still be null, so later uses are null-safe; with
                                    // a null profile, uid becomes the string "null" and
                                    // authorization becomes an empty string.
                                    val bean =
                                        (response.body as UserWrapper<LoginWrapper>).users.login.userProfileDTO
                                    // The session cookies are saved before any of the preference
                                    // writes below.
                                    SecurityCheckModule.saveAuthCookies(
                                        bean?.showAccount,
                                        bean?.uid.toString(),
                                        bean?.authorization ?: ""
                                    )
                                    LogEventAnalysis.getInstance().logAdjustEvent("login_fb_success")
                                    // The profile is tagged as a Facebook login before it is
                                    // serialized, so the stored user info records how the user
                                    // signed in; a null profile stores null.
                                    bean?.loginType = LoginType.FACEBOOK
                                    val toJson = bean?.let { JsonUtils.toJson(it) }
                                    PreferenceStorageUtils.getInstance().setUserInfo(toJson)
                                    // Email is preferred over phone as the key for the stored
                                    // avatar. The avatar is only saved when a key exists and
                                    // headIcon is non-empty.
                                    val loginEmail = bean?.loginEmail ?: bean?.loginPhone
                                    val sex = bean?.sex
                                    // Gender is only written, synced into cookies and flushed when
                                    // it differs from the current value, which avoids a cookie
                                    // rewrite on every login.
                                    if (sex != UserUtils.getGender()) {
                                        PreferenceStorageUtils.getInstance().setSelectGender(sex)
                                        CookieHelper.syncGender()
                                        CookieHelper.flushCookies()
                                    }
                                    loginEmail?.let {
                                        if (!TextUtils.isEmpty(bean?.headIcon)) {
                                            PreferenceStorageUtils.getInstance().addUserAvatar(
                                                it,
                                                bean?.headIcon
                                            )
                                        }
                                    }
                                    // 4 is the same value sent as loginType in the mutation above.
                                    PreferenceStorageUtils.getInstance().loginType = 4
                                    trackFbLogin(activity)
                                    reportLoginSuccess(activity, fromRn)
                                    // The promise resolves with code 1 before the activity
                                    // finishes.
                                    promise.resolve(Arguments.createMap().apply {
                                        putInt("code", 1)
                                    })
                                    AccountModule.setLoggedIn(true)
                                    activity.finish()
                                    // The pending promise held by AccountModule is resolved 300 ms
                                    // later on the main thread, after finish has been requested.
                                    ThreadUtils.runOnMainThreadDelayed({
                                        AccountModule.resolvePendingPromise(true)
                                    }, 300, TimeUnit.MILLISECONDS)
                                } else {
                                    reportLoginFailure(
                                        response.code,
                                        response.message,
                                        activity,
                                        fromRn
                                    )
                                    // The rejection carries the backend message, but the toast
                                    // always shows the fixed Facebook error text.
                                    promise.reject("-1", response.message)
                                    Toast.makeText(
                                        FFApplication.instance,
                                        activity.getString(R.string.facebook_error_tips),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }, {
                                // Handles errors from the request stream, including failures
                                // thrown inside flatMap. It reports state 1 with empty info.
                                promise.reject("-1", it.message)
                                Toast.makeText(
                                    FFApplication.instance,
                                    activity.getString(R.string.facebook_error_tips),
                                    Toast.LENGTH_LONG
                                ).show()
                                reportLoginFailure(1, "", activity, fromRn)
                            }) {}
                    }

                    // A cancel resolves with null instead of rejecting and sends no stat event, so
                    // callers must treat null as "user backed out".
                    override fun onCancel() {
                        promise.resolve(null)
                    }

                    override fun onError(exception: FacebookException) {
                        // The SDK message goes to the action log. The promise is rejected with the
                        // network_error text while the toast shows facebook_error_tips.
                        ActionLog.logEvent("facebook_login", exception.message)
                        Toast.makeText(
                            FFApplication.instance,
                            activity.getString(R.string.facebook_error_tips),
                            Toast.LENGTH_LONG
                        ).show()
                        promise.reject("-1", activity.resources.getString(R.string.network_error))
                        reportLoginFailure(1, "", activity, fromRn)
                    }
                })
        } catch (e: Exception) {
            // This catches only exceptions thrown synchronously by the login or registerCallback
            // calls; errors inside the callback are handled there.
            promise.reject("-1", e.message)
            Toast.makeText(
                FFApplication.instance,
                activity.getString(R.string.facebook_error_tips),
                Toast.LENGTH_LONG
            ).show()
            e.logException()
        }
    }

}
