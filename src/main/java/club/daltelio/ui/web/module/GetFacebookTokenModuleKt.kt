/*
 * Starts a Facebook login with the email read permission on the given BaseActivity and reports the
 * result through one CallBackFunction: the access token string on success, or an empty string on
 * cancel or error. Exceptions thrown while starting are logged and not rethrown.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import android.content.Context
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.view.BaseActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.lzyzsd.jsbridge.CallBackFunction

fun loginWithFacebook(context: Context?, callback: CallBackFunction?) {
    try {
        val activity = context as? BaseActivity
        // A context that is not a BaseActivity ends the call here without invoking the callback,
        // so the caller gets no response.
        activity ?: return
        val permissions = listOf("email")
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        // Results arrive through the activity's callback manager, so the activity must forward its
        // activity results to that manager for these methods to fire.
        LoginManager.getInstance().registerCallback(activity.getCallbackManager(),
                object : FacebookCallback<LoginResult> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(loginResult: LoginResult) {
                        callback?.onCallBack(loginResult.accessToken.token)
                    }

                    override fun onCancel() {
                        callback?.onCallBack("")
                    }

                    override fun onError(exception: FacebookException) {
                        callback?.onCallBack("")
                    }
                }
        )
    } catch (e: Exception) {
        ActionLog.log("module_fb", e.message)
        logException(e)
    }
}
