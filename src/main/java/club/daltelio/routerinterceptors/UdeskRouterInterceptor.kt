/*
 * Claims every /udesk_chat path without starting anything, so the link is consumed and later
 * interceptors never see it.
 */
package club.daltelio.routerinterceptors

import android.content.Context
import android.net.Uri
import club.daltelio.baselibrary.router.BaseRouterInterceptor

object UdeskRouterInterceptor : BaseRouterInterceptor {

    override fun shouldIntercept(context: Context, url: Uri, path: String?): Boolean {
        return path == "/udesk_chat"
    }
}
