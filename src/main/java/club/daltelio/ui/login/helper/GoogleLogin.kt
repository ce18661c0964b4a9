/*
 * Runs Google sign-in for a login screen and trades the resulting server auth code for an app
 * session. startLogin stores the requestCode. If Play Services is missing, it shows a guide
 * dialog; otherwise it shows loading and launches the sign-in intent with request code 99. The
 * returned Intent is handled by handleSignInResult, which extracts the server auth code and sends
 * it as a loginType 5 GraphQL login mutation. The companion helpers then save auth cookies, notify
 * the view and report state to the statistics utility under event type 2. The view must be both an
 * Activity and an RxAppCompatActivity.
 */
package club.daltelio.ui.login.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent

import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getLoginMutation
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.web.module.SecurityCheckModule

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException

import io.reactivex.Observable

import java.util.Hashtable

class GoogleLogin(private val view: LoginContract.View) {
    /**
     * Built once in init and always assigned there.
     */
    private var signInClient: GoogleSignInClient? = null
    /**
     * Saved by startLogin so that later reports from handleSignInResult carry the caller's code.
     * It stays 0 if handleSignInResult runs before any startLogin.
     */
    private var requestCode: Int = 0

    init {
        // Asks for a server auth code for the given web client id on top of the default sign-in.
        // The backend receives that code rather than a token.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build()
        // The view is cast to Activity here, so constructing this class requires an activity.
        signInClient = GoogleSignIn.getClient(view as Activity, googleSignInOptions)
    }

    private fun reportResult(state: Int, message: String) {
        val map = Hashtable<String, Any>()
        map["state"] = state
        map["info"] = message
        // Uses event type 2, where FacebookLogin uses 1, so the two providers report separately.
        StatAddEventUtil.reportTypedEvent(2, view, map, requestCode, "api")
    }

    companion object {

         /**
          * Defers the request until subscription and sends loginType 5 with the auth code as
          * thirdAccessToken.
          */
         private fun toLoginObservable(token: String) = Observable.just(token)
                .flatMap {
                    val params = hashMapOf<String, Any>()
                    params["loginType"] = 5
                    params["thirdAccessToken"] = it
                    BaseRetrofit.getGQInstance().create(LoginApi::class.java).login(getLoginMutation(params))
                }

        /**
         * Any thrown error shows an empty message and reports state 1 with empty info.
         */
        private fun handleSignInError(googleLogin: GoogleLogin, e: Throwable) {
            googleLogin.view.onLoginError("")
            googleLogin.reportResult(1, "")
        }

        private fun hideLoading(googleLogin: GoogleLogin) {
            googleLogin.view.hideLoadingState()
        }

        /**
         * Only closes the guide dialog; the button has no other action.
         */
        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun handleLoginResponse(loginPresenter: GoogleLogin, it: BaseResponse<*>) {
            // Uses the same success rule as FacebookLogin: code 0 and a non-null body.
            if (it.code == 0 && it.body != null) {
                val user = (it.body as UserWrapper<*>?)?.users as LoginWrapper?
                val loginData = user?.login?.userProfileDTO
                // Cookies are saved before the view is notified, and a missing authorization
                // becomes an empty string.
                SecurityCheckModule.saveAuthCookies(
                    loginData?.showAccount,
                    loginData?.uid.toString(),
                    loginData?.authorization ?: ""
                )
                loginData?.loginType = LoginType.GOOGLE

                loginPresenter.view.onLoginSuccess(loginData!!)
                // Logs the Adjust success event and sends a state 0 stat after the view callback.
                loginPresenter.reportSignInSuccess()
            } else {
                // The server's message goes to the view, and its code becomes the reported state.
                loginPresenter.view.onLoginError(it.message)
                loginPresenter.reportResult(it.code, it.message)
            }
        }
    }

    fun startLogin(requestCode: Int) {
        this.requestCode = requestCode
        // Without Play Services only a guide dialog is shown. showLoadingState is never called, so no
        // hideLoadingState is owed.
        if (!isPlayServicesAvailable) {
            showServiceGuide()
            return
        }
        LogEventAnalysis.getInstance().logAdjustEvent("login_google_start")
        // The loading state shown here is hidden later by handleSignInResult.
        view.showLoadingState()
        // The activity receives the sign-in result with request code 99.
        val signInIntent = signInClient?.signInIntent
        (view as Activity).startActivityForResult(signInIntent, 99)
    }

    private val isPlayServicesAvailable: Boolean
        get() {
            val googleAPI = GoogleApiAvailability.getInstance()
            return try {
                // Any status other than SUCCESS counts as unavailable, for example when Play
                // Services is out of date or disabled. A thrown exception also yields false.
                val result = googleAPI.isGooglePlayServicesAvailable(view.context)
                result == ConnectionResult.SUCCESS
            } catch (e: Exception) {
                e.logException()
                false
            }
        }

    /**
     * Uses the requestCode stored by startLogin.
     */
    private fun reportSignInSuccess() {
        LogEventAnalysis.getInstance().logAdjustEvent("login_google_success")
        val map = Hashtable<String, Any>()
        map["state"] = 0
        map["info"] = ""
        StatAddEventUtil.reportTypedEvent(2, view, map, requestCode, "api")
    }

    private fun showServiceGuide() {
        val context = view.context
        // The dialog is not cancelable, so only the confirm button closes it.
        AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.google_service_guide))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, { dialog: DialogInterface, which: Int -> GoogleLogin.dismissDialog(dialog, which) })
                .show()
    }

    @SuppressLint("CheckResult")
    fun handleSignInResult(data: Intent?) {
        // getResult with ApiException rethrows a failed sign-in as that exception, and the catch
        // below handles it.
        val result = GoogleSignIn.getSignedInAccountFromIntent(data)
        var oAuthToken = ""
        try {
            // A failed sign-in, a missing account or a null server auth code all leave the token
            // empty.
            oAuthToken = result.getResult(ApiException::class.java)?.serverAuthCode ?: ""
        } catch (e: ApiException) {
            e.printStackTrace()
        }

        // Covers the case where the user backs out of the account chooser: the view gets an empty
        // error, state 1 is reported and loading is hidden.
        if (oAuthToken.isEmpty()) {
            view.onLoginError("")
            reportResult(1, "")
            view.hideLoadingState()
            return
        }
        // Sends the auth code and binds the request to the activity lifecycle before subscribing.
        toLoginObservable(oAuthToken)
                .compose((view as RxAppCompatActivity).bindToLifecycle())
                .composeWithLoading(view)
                .subscribe(
                        {
                    handleLoginResponse(this, it)
                }, {
                    handleSignInError(this, it)
                }, {
                    // Hides loading when the request stream completes.
                    GoogleLogin.hideLoading(this)
                }
                )
    }
}
