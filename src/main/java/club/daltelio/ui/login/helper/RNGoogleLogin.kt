/*
 * Signs the user in with Google for a React Native caller, keeping one shared instance in the
 * companion object keyed by the caller's promise. Calls must come in order: getOrCreate, then
 * startSignIn, which checks Play services and launches the sign-in intent, and then
 * handleSignInResult once the host activity receives the result. handleSignInResult reads the
 * server auth code, exchanges it with the backend through a GraphQL login mutation, saves the
 * returned profile to cookies and preferences, and settles the promise. clearInstance runs on the
 * dialog path, the empty-code path, the stream error path and on stream completion, so the next
 * request builds a fresh instance.
 */
package club.daltelio.ui.login.helper

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.rn.RNActivity
import club.daltelio.rn.modules.AccountModule
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getLoginMutation
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.module.SecurityCheckModule
import club.daltelio.utils.UserUtils

import com.blankj.utilcode.util.ToastUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.Observable

import java.util.Hashtable
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from getOrCreate.
 */
class RNGoogleLogin private constructor(
    val activity: BaseActivity,
    private val promise: Promise
) {

    companion object {
        /**
         * Volatile makes the unlocked read in getOrCreate see the latest instance published inside
         * the synchronized block.
         */
        @Volatile
        private var instance: RNGoogleLogin? = null

        // Each login request brings its own promise: an instance left by an earlier request that
        // never got its answer is replaced.
        fun getOrCreate(activity: BaseActivity, promise: Promise): RNGoogleLogin {
            // The check runs once without the lock and again inside it, comparing promises by
            // identity. A repeated call with the same promise returns the existing instance, and
            // two threads racing with a new promise still create only one.
            return instance?.takeIf { it.promise === promise } ?: synchronized(this) {
                instance?.takeIf { it.promise === promise } ?: RNGoogleLogin(activity, promise).also { instance = it }
            }
        }

        /**
         * Returns null before the first getOrCreate and after any clearInstance.
         */
        fun getInstance(): RNGoogleLogin? = instance

        fun clearInstance() {
            instance = null
        }
    }

    /**
     * startSignIn sets this value, and every stat event passes it as the channel argument; until
     * then it is 0.
     */
    private var loginSource: Int = 0
    /**
     * Assigned in init; startSignIn reads it null-safely and launches nothing if it is null.
     */
    private var signInClient: GoogleSignInClient? = null

    /**
     * Failure stat event tagged "google", with the given status and message.
     */
    private fun reportLoginFailure(status: Int, msg: String): Unit {
        val hashtable = Hashtable<String, Any>().apply {
            this["state"] = status
            this["info"] = msg
            this["b"] = "google"
        }
        StatAddEventUtil.reportTypedEvent(
            1, activity, hashtable, loginSource, "api"
        )
    }

    /**
     * On success this logs the Adjust success event, sends a stat event with state 0 and a
     * Firebase LOGIN event with method "google".
     */
    private fun reportLoginSuccess(): Unit {
        val hashtable = Hashtable<String, Any>().apply {
        LogEventAnalysis.getInstance().logAdjustEvent("login_google_success")
            this["state"] = 0
            this["info"] = ""
            this["b"] = "google"

        }
        StatAddEventUtil.reportTypedEvent(
            1, activity, hashtable, loginSource, "api"
        )
        val bundle = Bundle().apply {
            putString("method", "google")
        }
        activity.logFirebaseEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    /**
     * If the availability check throws, the exception is logged and -1 is used, which never equals
     * SUCCESS, so the services count as unavailable.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = try {
            googleApiAvailability.isGooglePlayServicesAvailable(activity)
        } catch (e: Exception) {
            e.logException()
            -1
        }
        return status == ConnectionResult.SUCCESS
    }

    /**
     * The dialog cannot be cancelled, so the user must press confirm, which rejects the promise
     * with the guide text and drops the shared instance.
     */
    private fun showServiceGuideDialog() {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.google_service_guide))
            .setCancelable(false)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                promise.reject("-1", activity.getString(R.string.google_service_guide))
                dialog.dismiss()
                clearInstance()
            }.show()
    }

    @SuppressLint("CheckResult")
    fun handleSignInResult(data: Intent?, rnActivity: RNActivity) {
        // Stays empty when getResult throws or the account has no server auth code, and either
        // case leads to the early failure below.
        var code = ""

        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {

            val account = task.getResult(ApiException::class.java)
            code = account?.serverAuthCode ?: ""

        } catch (e: ApiException) {
            ToastUtils.showShort(activity.resources.getString(R.string.network_error))
            e.printStackTrace()
        }

        // An empty code rejects the promise, reports state 1 and clears the instance without
        // calling the backend.
        if (code.isEmpty()) {
            promise.reject("-1", activity.resources.getString(R.string.network_error))
            ToastUtils.showShort(activity.resources.getString(R.string.network_error))
            reportLoginFailure(1, "")
            clearInstance()
            return
        }

        // The server auth code, not an access token, is sent as thirdAccessToken with loginType 5.
        Observable.just(code)
            .flatMap {
                val hashMap = hashMapOf<String, Any>()
                // 5: Google login type
                hashMap["loginType"] = 5
                hashMap["thirdAccessToken"] = it
                BaseRetrofit.getGQInstance().create(LoginApi::class.java).login(getLoginMutation(hashMap))
            }
            .compose(activity.bindToLifecycle())
            .composeWithLoading(activity)
            .subscribe({ response ->
                if (response.code == 0 && response.body != null) {
                    // Every step of the cast body is null-safe, so a missing users, login or
                    // profile gives a null bean instead of throwing.
                    val bean = (response.body as UserWrapper<LoginWrapper>?)?.users?.login?.userProfileDTO
                    SecurityCheckModule.saveAuthCookies(
                        bean?.showAccount,
                        bean?.uid.toString(),
                        bean?.authorization ?: ""
                    )
                    bean?.loginType = LoginType.GOOGLE
                    val toJson = bean?.let { JsonUtils.toJson(it) }
                    PreferenceStorageUtils.getInstance().setUserInfo(toJson)
                    val loginEmail = bean?.loginEmail ?: bean?.loginPhone
                    val sex = bean?.sex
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
                    // 5 is the same value sent as loginType in the mutation above.
                    PreferenceStorageUtils.getInstance().loginType = 5
                    // Success resolves {code: 0}. Backend and stream failures resolve {code: 1}
                    // instead of rejecting, the reverse of the Facebook helper's codes.
                    promise.resolve(Arguments.createMap().apply {
                        putInt("code", 0)
                    })
                    reportLoginSuccess()
                    AccountModule.setLoggedIn(true)
                    // This finishes the RN activity passed in, not the stored activity.
                    rnActivity.finish()
                    ThreadUtils.runOnMainThreadDelayed({
                        AccountModule.resolvePendingPromise(true)
                    }, 300, TimeUnit.MILLISECONDS)
                } else {
                    // A backend failure resolves with code 1 and reports the response's code and
                    // message. It does not clear the instance here; the completion handler below
                    // does that.
                    promise.resolve(Arguments.createMap().apply {
                        putInt("code", 1)
                    })
                    ToastUtils.showShort(activity.resources.getString(R.string.network_error))
                    reportLoginFailure(response.code, response.message)
                }
            }, {
                // A stream error resolves with code 1, reports state 1 with empty info, and clears
                // the instance.
                promise.resolve(Arguments.createMap().apply {
                    putInt("code", 1)
                })
                ToastUtils.showShort(activity.resources.getString(R.string.network_error))
                reportLoginFailure(1, "")
                clearInstance()
            }) {
                // On completion the shared instance is dropped, whether the backend reported
                // success or failure.
                clearInstance()
            }
    }


    /**
     * Stores the channel value for later stat events. If Play services are missing it shows the
     * guide dialog and returns without logging the start event.
     */
    fun startSignIn(loginSource: Int) {
        this.loginSource = loginSource

        if (!this.isPlayServicesAvailable()) {
            showServiceGuideDialog()
            return
        }

        LogEventAnalysis.getInstance().logAdjustEvent("login_google_start")
        signInClient?.signInIntent?.let {
            // The sign-in result comes back to the activity's onActivityResult under request code
            // 99.
            activity.startActivityForResult(it, 99)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block,
     * placed after the null initializer of signInClient, is where the client is assigned.
     */
    init {
        // Asking for a server auth code is what makes serverAuthCode available to
        // handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .build()
        signInClient = GoogleSignIn.getClient(activity, gso)
    }
}
