/*
 * Opens a login screen for result and tells a callback whether a user is logged in afterwards. On
 * the main thread a stored preference, then an experiment cookie, picks either a fixed account
 * page or a login route built from data. The result or an error then goes to one of two private
 * handlers.
 */
package club.daltelio.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.rx.activityresult.ActivityResultInfo
import club.daltelio.baselibrary.rx.activityresult.AvoidOnResult
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.routerinterceptors.ExperimentMap

import com.blankj.utilcode.util.AppUtils

object LoginUtils {

    @SuppressLint("CheckResult")
    fun login(context: Context, data: String = RouterUrlProvider.loginUrl(), callback: (Boolean?) -> Unit) {
        val runnable = Runnable {
            // True only when the stored rnLogin flag is 1 and the app version code exceeds a fixed
            // threshold.
            var gotoLogin = PreferenceStorageUtils.getInstance().rnLogin == 1 && AppUtils.getAppVersionCode() > 60809

            val initCookie = CookieHelper.getCookie2("experiment_map")
            val experimentMap = JsonUtil.getInstance().parseJson(initCookie, ExperimentMap::class.java)
            var gotoLoginByCookie = false
            if (experimentMap != null) {
                // Applies only when the parsed xid matches this fixed id and the version check
                // also passes.
                if (TextUtils.equals(experimentMap.xid, "h4hXy2v_Rq64u-Y7qaUB9Q") && AppUtils.getAppVersionCode() > 60809) {
                    // Only xvar "2" gives true; "1", "0" or any other value leave it false.
                    if (TextUtils.equals(experimentMap.xvar, "2")) {
                        gotoLoginByCookie = true
                    } else if (TextUtils.equals(experimentMap.xvar, "1")) {
                        gotoLoginByCookie = false
                    } else if (TextUtils.equals(experimentMap.xvar, "0")) {
                        gotoLoginByCookie = false
                    }
                    // the experiment cookie overrides the stored preference
                    gotoLogin = gotoLoginByCookie
                }
            }

            var intent: Intent
            if (gotoLogin) {
                intent = RouterManager.buildIntent(context, Uri.parse("fromfactory://app.daltelio.club/native_rn?initialPage=Account"))
            } else {
                intent = RouterManager.buildIntent(context, Uri.parse(data).buildUpon().path("/login").scheme("cfprime").build())
            }

            // The casts here and below throw unless context is a BaseActivity.
            AvoidOnResult((context as BaseActivity))
                .startForResult(intent, 1900)
                .subscribe({ info -> notifyLoginResult(callback, info)}, {onLoginError(callback, it)})
            (context as Activity).overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
        }

        ThreadUtils.runOnMainThread { runnable.run() }
    }

    /**
     * Ignores info and reports the current login state, so a cancelled screen still yields true
     * for a user who was already logged in.
     */
    private fun notifyLoginResult(callback: (Boolean?) -> Unit, info: ActivityResultInfo) {
        if (LoginHelper.isLoggedIn()) {
            callback(true)
        } else {
            callback(false)
        }
    }

    private fun onLoginError(callback: (Boolean?) -> Unit, throwable: Throwable) {
        Crashlytics.recordException(throwable)
        callback(false)
    }
}
