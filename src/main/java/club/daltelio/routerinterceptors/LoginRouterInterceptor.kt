/*
 * For the path /auth2/login, chooses between a React Native account page and the native login
 * screen, and returns true either way. A stored flag sets the default, and an experiment_map
 * cookie parsed into ExperimentMap can override it. The native branch rewrites the URL to scheme
 * cfprime and path /login, keeping its host and query, and builds the intent through
 * RouterManager.
 */
package club.daltelio.routerinterceptors

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.utils.UriUtils

object LoginRouterInterceptor : BaseRouterInterceptor {
    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        val isLogin = (path == "/auth2/login")
        if (isLogin) {
            // Only a stored value of exactly 1 selects the React Native page.
            var toRn = PreferenceStorageUtils.getInstance().getRnLogin() == 1
            val cookie = CookieHelper.getCookie2("experiment_map")
            val experimentMap = JsonUtil.getInstance().parseJson<ExperimentMap>(cookie, ExperimentMap::class.java)
            // When the cookie carries this fixed experiment id, xvar alone decides: "2" forces the
            // React Native page, and any other value, null included, forces native.
            if(experimentMap != null && TextUtils.equals(experimentMap.xid, "h4hXy2v_Rq64u-Y7qaUB9Q")) {
                when {
                    TextUtils.equals(experimentMap.xvar, "2") -> {
                        toRn = true
                    }
                    TextUtils.equals(experimentMap.xvar, "1") -> {
                        toRn = false
                    }
                    TextUtils.equals(experimentMap.xvar, "0") -> {
                        toRn = false
                    }
                    else -> {
                        toRn = false
                    }
                }
            }

            if (toRn) {
                val landing = "shopapp://app.example/native_rn?initialPage=Account"
                UriUtils.openUrl(context, landing)
            } else {
                val loginUrl = url.buildUpon()
                loginUrl.path("/login").scheme("cfprime")
                val intent = RouterManager.buildIntent(context, loginUrl.build())
                // The cast requires an Activity context, and request code 1900 comes back to that
                // activity's result callback.
                val activity = context as Activity
                activity.startActivityForResult(intent, 1900)
                activity.overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
            }
            return true
        }
        return false
    }
}
