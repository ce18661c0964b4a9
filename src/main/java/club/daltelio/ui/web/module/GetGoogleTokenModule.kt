/*
 * Obtains a Google server auth code for the JS bridge. requestGoogleToken calls login, which
 * stores the context and a raw-string callback in fields, builds a sign-in client and runs
 * startSignIn. startSignIn checks Play services, launches the sign-in intent through
 * AvoidOnResult, and passes the result to handleSignInResult, which reports the auth code or an
 * empty string. Because context, callback and client are shared fields, login must run before the
 * other methods, and a later login replaces the callback of a pending one.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import club.daltelio.R
import club.daltelio.baselibrary.analytics.LogEventAnalysis
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

class GetGoogleTokenModule : BaseModule<String> {

    private var context: Context? = null
    private var callback: CallBackFunction? = null
    private var signInClient: GoogleSignInClient? = null

    fun requestGoogleToken(baseView: IBaseView, params: String?, function: CallBackFunction?) {
        val context = baseView.context
        login(context, CallBackFunction {
            // login passes the auth code on success and an empty string on any failure, so an
            // empty string maps to code 1.
            if (it != "") {
                val resultJson = buildJsonResult(0, "")
                resultJson.addProperty("accessToken", it)
                function?.onCallBack(resultJson.toString())
            } else {
                val errorJson = buildJsonResult(1, "")
                function?.onCallBack(errorJson.toString())
            }
        })
    }

    fun login(context: Context, callback: CallBackFunction?) {
        this.context = context
        this.callback = callback

        // The options ask for the Drive app-folder scope and a server auth code, which is the
        // value handleSignInResult later reports.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(Scopes.DRIVE_APPFOLDER))
                .requestServerAuthCode("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")  // Web Client ID
                .build()

        // startSignIn reads the client back from this field, so it must be assigned before that
        // call.
        signInClient = GoogleSignIn.getClient(context, gso)
        try {
            startSignIn()
        } catch (e: Exception) {
            ActionLog.log("module_execute", e.message)
            notifyFailure()
            logException(e)
        }
    }

    private fun isGooglePlayAvailable(): Boolean {
        val googleInstance = GoogleApiAvailability.getInstance()
        // Starting at -1 means a null context or a thrown check leaves the status unequal to
        // SUCCESS, so Play services count as unavailable.
        var status = -1
        try {
            context?.let {
                status = googleInstance.isGooglePlayServicesAvailable(it)
            }
        } catch (e: Exception) {
            logException(e)
        }
        return status == ConnectionResult.SUCCESS
    }

    @SuppressLint("CheckResult")
    fun startSignIn() {
        if (!isGooglePlayAvailable()) {
            // The guide dialog is shown and the failure is reported at once; the call does not
            // wait for the user to dismiss the dialog.
            showGooglePlayGuide()
            notifyFailure()
            return
        }
        val mine = LogEventAnalysis.getInstance()
        mine.logAdjustEvent("login_google_start")
        val signedIn = signInClient?.signInIntent
        // AvoidOnResult needs the stored context to be a FragmentActivity. If that context is
        // null, nothing is launched and no callback fires.
        context?.let { context ->
            AvoidOnResult(context as FragmentActivity)
                    .startForResult(signedIn!!, 99)
                    .subscribe({ result ->
                        handleSignInResult(result.data)
                    }, {
                        notifyFailure()
                    })
        }
    }

    private fun showGooglePlayGuide() {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(it.getString(R.string.google_service_guide))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
        }
    }

    @SuppressLint("CheckResult")
    fun handleSignInResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        var authCode = ""
        try {
            val account = task.getResult(ApiException::class.java)
            // A missing account or a null server auth code leaves authCode empty, and the check
            // below reports that as a failure.
            authCode = account?.serverAuthCode ?: ""
        } catch (e: ApiException) {
            notifyFailure()
            e.printStackTrace()
        }

        if (authCode.isNotEmpty()) {
            callback?.onCallBack(authCode)
        } else {
            notifyFailure()
        }
    }

    private fun notifyFailure() {
        callback?.onCallBack("")
    }

    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)

    }

    companion object
}
