/*
 * Reads the logged-in user's gender and uid from cookies.
 */
package club.daltelio.utils

import android.text.TextUtils

import club.daltelio.baselibrary.net.CookieHelper

class UserUtils {
    companion object {
        /**
         * 获取当前登陆用户性别
         */
        fun getGender(): String? = CookieHelper.getCookie2("gender")

        fun isCurrentUser(uid: Long): Boolean {
            val cookie = CookieHelper.getCookie2("r_uid")
            // False for uid 0 or a missing cookie; otherwise compares decimal text, so 42 matches
            // only the cookie "42".
            return uid != 0L && null != cookie && uid.toString() == cookie
        }

        fun getCurrentUid(): Long {
            val uid = CookieHelper.getCookie2("r_uid")
            return if (TextUtils.isEmpty(uid)) {
                0
            } else uid!!.toLong()
        }
    }
}
