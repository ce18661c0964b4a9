/*
 * Opens RNActivity on the MessageCenter page only for cfprime links whose path is exactly
 * /message_center. http links and other schemes never match.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import club.daltelio.baselibrary.router.BaseRouterInterceptor
import club.daltelio.rn.RNActivity

object MessageCenterRouterInterceptor : BaseRouterInterceptor {
    private fun isMessageCenterPath(url: Uri, path: String?): Boolean {
        return when {
            url.scheme?.equals("cfprime") == true -> {
                path?.equals("/message_center") == true
            }
            else -> false
        }
    }

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        if (isMessageCenterPath(url, path)) {
            val intent = Intent(context, RNActivity::class.java)
            val rnBundle = Bundle()
            // Only the full URL is passed, because query parameters are not copied into a separate
            // Bundle, so the page must read them from url.
            rnBundle.putString("url", url.toString())

            intent.putExtra("initialProperties", rnBundle)
            intent.putExtra("initialPage", "MessageCenter")
            context.startActivity(intent)
            return true
        }
        return false
    }
}
