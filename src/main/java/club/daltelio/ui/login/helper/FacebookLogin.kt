/*
 * Runs a Facebook sign-in for a login screen and trades the Facebook access token for an app
 * session. startLogin shows the loading state, asks the Facebook SDK for the email read permission
 * and registers a callback for the result. On success the token goes out as a loginType 4 GraphQL
 * login mutation; the response saves auth cookies and hands the profile to the view. Outcomes are
 * reported to the statistics utility with the caller's requestCode: state 0 for success, and the
 * response code or 1 for failures. The view is cast to BaseActivity and RxAppCompatActivity, so it
 * must extend both.
 */
package club.daltelio.ui.login.helper

import android.annotation.SuppressLint
import android.widget.Toast

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getLoginMutation
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.module.SecurityCheckModule
import club.daltelio.ui.web.module.log.FbLoginModule

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.reactivex.Observable

import java.util.Arrays
import java.util.Hashtable

class FacebookLogin constructor(private val loginView: LoginContract.View) {

    fun getView(): LoginContract.View = loginView

    /**
     * Reports a successful login as state 0 with empty info, using the same event type 1 and "api"
     * tag as reportState.
     */
    private fun sendSuccessStat(requestCode: Int) {
        val map = Hashtable<String, Any>()
        map["state"] = 0
        map["info"] = ""
        StatAddEventUtil.reportTypedEvent(1, loginView, map, requestCode, "api")
    }

    /**
     * The state is the server response code for a rejected login, or 1 for client-side failures.
     * For example, a response with code 3 and message "x" is reported as state 3 and info "x".
     */
    private fun reportState(state: Int, message: String, requestCode: Int) {
        val map = Hashtable<String, Any>()
        map["state"] = state
        map["info"] = message
        StatAddEventUtil.reportTypedEvent(1, loginView, map, requestCode, "api")
    }

    /**
     * Passes the activity's Firebase analytics and app events logger to FbLoginModule and runs it
     * with no extra arguments. It is called only after a successful login.
     */
    private fun trackFbLoginModule() {
        FbLoginModule((this.loginView as BaseActivity).getFirebaseAnalytics(), (this.loginView as BaseActivity).getAppEventsLogger())
            .execute(loginView, null, null)
    }

    /**
     * showLoadingState is paired with hideLoadingState on completion, cancel, SDK error and the exception
     * catch below.
     */
    fun startLogin(requestCode: Int) {
        LogEventAnalysis.getInstance().logAdjustEvent("login_fb_start")
        val activity = loginView as BaseActivity
        loginView.showLoadingState()
        try {
            // Opens the Facebook login UI asking only for the email permission. The result comes
            // back through the activity's CallbackManager to the callback registered next.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"))
            LoginManager.getInstance().registerCallback(activity.getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(loginResult: LoginResult) {
                        // Wraps the SDK result so the network login runs in an Rx chain bound to
                        // the activity lifecycle, which disposes the request when the activity
                        // ends.
                        Observable.just(loginResult)
                            .flatMap({
                                val params = hashMapOf<String, Any>()
                                // The same mutation is built by GoogleLogin with 5; here 4 is sent
                                // alongside the Facebook token.
                                params["loginType"] = 4
                                params["thirdAccessToken"] = it.accessToken.token
                                BaseRetrofit.getGQInstance().create(LoginApi::class.java).login(getLoginMutation(params))
                            })
                            .compose((loginView as RxAppCompatActivity).bindToLifecycle())
                            .subscribe(
                                {
                                    // A response counts as a success only with code 0 and a
                                    // non-null body. Anything else shows the server message and
                                    // reports the server code.
                                    if (it.code == 0 && it.body != null) {
                                        ((it.body as UserWrapper).users as LoginWrapper).let { user ->
                                            val loginData = user.login.userProfileDTO
                                            // Cookies are saved before the view hears of the
                                            // success, and a missing authorization is stored as an
                                            // empty string.
                                            SecurityCheckModule.saveAuthCookies(
                                                loginData?.showAccount,
                                                loginData?.uid.toString(),
                                                loginData?.authorization ?: ""
                                            )
                                            LogEventAnalysis.getInstance().logAdjustEvent("login_fb_success")
                                            // Tags the profile with its provider before it is
                                            // handed to the view.
                                            loginData?.loginType = LoginType.FACEBOOK
                                            loginView.onLoginSuccess(loginData!!)

                                            // Analytics and the success stat run only after the
                                            // view callback returns.
                                            trackFbLoginModule()
                                            sendSuccessStat(requestCode)
                                        }
                                    } else {
                                        loginView.onLoginError(it.message)
                                        reportState(it.code, it.message, requestCode)
                                    }
                                }, {
                                    // A thrown error, such as a network or parsing failure, shows
                                    // an empty message and is reported as state 1.
                                    loginView.onLoginError("")
                                    reportState(1, "", requestCode)
                                },
                                {
                                    // Runs when the request stream completes after delivering its
                                    // response.
                                    loginView.hideLoadingState()
                                }
                            )
                    }

                    // A user cancel tells the view and hides loading, but sends no stat event.
                    override fun onCancel() {
                        loginView.onCancel()
                        loginView.hideLoadingState()
                    }

                    override fun onError(error: FacebookException) {
                        // Logs the SDK error message under "facebook_login" before choosing what
                        // the user sees.
                        ActionLog.logEvent("facebook_login", error.message)
                        //1675030 报错时，提示使用其它方式登录
                        if (error.message?.contains("1675030") == true) {
                            // Uses the application instance as context, so the toast does not rely
                            // on the activity.
                            Toast.makeText(FFApplication.instance,
                                "Something wrong with Facebook. Please login with google, phone or email.",
                                Toast.LENGTH_LONG).show()
                        } else {
                            // Any other SDK error shows the generic network error string.
                            loginView.onLoginError(activity.resources.getString(R.string.network_error))
                        }
                        //因未返回 loginData 故认为登录失败
                        loginView.hideLoadingState()
                        // Each SDK error is reported as state 1 with empty info, whichever message
                        // the user saw.
                        reportState(1, "", requestCode)
                    }
                })
        } catch (e: Exception) {
            // An exception while starting the SDK flow hides loading and is logged; no stat is
            // reported.
            loginView.hideLoadingState()
            e.logException()
        }
    }

}
