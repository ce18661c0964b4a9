/*
 * Logs the user out by sending the logout GraphQL mutation through the shared Retrofit client and
 * reports the result to a CustomPromise. Local state is cleared only on success: the login
 * helper's cookies, the Facebook SDK session, and the uid, r_uid, session_id and Authorization
 * cookies on two domains, followed by a flush of the cookie store. Network and business errors
 * reject the promise and clear nothing.
 */
@file:JvmName("AccountModuleKt")

package club.daltelio.rn.modules

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.getLogoutMutation

import com.facebook.login.LoginManager

fun logout2(promise: CustomPromise) {
    BaseRetrofit.getGQInstance().create(LoginApi::class.java)
            .logout(getLogoutMutation())
            .subscribe(object: NetObserver<Unit>() {
                override fun onSuccess(o: Unit?) {
                    // The two try blocks are separate, so a failure while clearing the SDK session
                    // does not skip the cookie deletion; errors are only logged, and the promise
                    // still resolves.
                    try {
                        LoginHelper.clearCookies()
                        LoginManager.getInstance().logOut()
                    } catch (ex: Exception) {
                        ActionLog.logError("rn_logout_module", ex.message)
                        Crashlytics.recordException(ex)
                    }
                    try {
                        CookieHelper.deleteCookie("uid", NetUtils.appUrl)
                        CookieHelper.deleteCookie("r_uid", NetUtils.appUrl)
                        CookieHelper.deleteCookie("session_id", NetUtils.appUrl)
                        CookieHelper.deleteCookie("Authorization", NetUtils.appUrl)

                        // The same four cookies are removed under a second domain.
                        CookieHelper.deleteCookie("uid", ".shop.example")
                        CookieHelper.deleteCookie("r_uid", ".shop.example")
                        CookieHelper.deleteCookie("session_id", ".shop.example")
                        CookieHelper.deleteCookie("Authorization", ".shop.example")
                        CookieHelper.flushCookies()
                    } catch (ex: Exception) {
                        ActionLog.logError("rn_logout_module", ex.message)
                        ex.printStackTrace()
                    }

                    // Resolves with null; AccountModule.logOut clears its login flag when this
                    // happens.
                    promise.resolve(null)
                }

                override fun onErrorMessage(message: String) {
                    // Transport failures reject with the fixed code network_error, while business
                    // errors use the server's numeric code as a string.
                    promise.reject("network_error", message)
                }

                override fun onBusinessError(code: Int, message: String, o: Unit?) {
                    promise.reject(code.toString(), message)
                }
            })
}
