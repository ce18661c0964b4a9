/*
 * Hands tel, sms, smsto, mms and mmsto links to the system through ACTION_VIEW and claims them.
 * All other links pass through.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import club.daltelio.baselibrary.router.BaseRouterInterceptor

object TelAndMailRouterInterceptor : BaseRouterInterceptor {

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        // 拦截 phone, mail 等地址
        val host = url.toString()
        // The prefixes are checked against the whole link string, case-sensitively, so "TEL:" is
        // not matched.
        if (host.startsWith("tel:") ||
                host.startsWith("sms:") ||
                host.startsWith("smsto:") ||
                host.startsWith("mms:") ||
                host.startsWith("mmsto:")) {

            context.startActivity(Intent(Intent.ACTION_VIEW, url))
            return true
        }

        return false
    }
}
