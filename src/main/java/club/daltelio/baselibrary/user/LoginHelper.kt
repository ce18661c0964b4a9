/*
 * Derives and resets login state from cookies. isLoggedIn reports true only when the cookie string
 * contains a non-empty "Authorization" value; any failure is logged, reported and treated as
 * logged out. clearCookies removes every WebView cookie, then writes back the cookies read for
 * NetUtils.appUrl, minus the filtered ones.
 */
package club.daltelio.baselibrary.user

import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils

object LoginHelper {
    /**
     * Check if user is in login status
     * @return true for login, false for not
     */
    fun isLoggedIn(): Boolean {
        try {
            val cookies = CookieHelper.getAllCookies()
            // An empty cookie string skips the parse and falls through to return false.
            if(!TextUtils.isEmpty(cookies)){
                val value = CookieHelper.parseCookieValue(cookies, "Authorization")
                return !TextUtils.isEmpty(value)
            }
        } catch (e: Exception) {
            ActionLog.log("login_get", e.message)
            Crashlytics.recordException(e)
        }
        return false
    }

    fun clearCookies() {
        try{
            // Only the cookies for NetUtils.appUrl are read and restored. Cookies for other hosts
            // are removed and not restored.
            val cookieString = CookieManager.getInstance().getCookie(NetUtils.appUrl)
            if (cookieString != null && cookieString.length > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A null callback means the result of the removal is not observed.
                    CookieManager.getInstance().removeAllCookies(null)
                } else {
                    CookieManager.getInstance().removeAllCookie()
                }
                // restore every cookie except session_id and uid
                val cookies = cookieString.split(";".toRegex()).dropLastWhile { it.length == 0 }
                for (cookie in cookies) {
                    // Trims the space left after splitting, for example "a=1; b=2" gives "a=1" and
                    // " b=2", which becomes "b=2".
                    val cookie2 = cookie.trim { it <= ' ' }
                    // A substring test: any cookie whose text contains "uid" anywhere, in its name
                    // or its value, is left out.
                    if (!cookie2.contains("session_id=") && !cookie2.contains("uid")) {
                        CookieHelper.setRawCookie(cookie2)
                    }
                }
            }
        } catch (e: Exception) {
            ActionLog.log("login_out", e.message)
            Crashlytics.recordException(e)
        }
    }
}
