/*
 * Intercepts the openUrl bridge function and starts a UrdUriRequest for the URL given in the
 * page's parameters. Any failure is printed and swallowed, and the callback is never invoked, so
 * the page gets no reply.
 */
package club.daltelio.ui.webox.jsapi

import android.content.Context
import android.text.TextUtils
import com.normenia.android.mxcore.annotation.Module
import com.normenia.android.mxcore.urd.common.UrdUriRequest
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

@Module(interfaces = [IYYJSBFuncInterceptor::class], key = ["YYWebAppFunc_OpenUrl"])
class YYWebAppFunc_OpenUrl : IYYJSBFuncInterceptor {
    override fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        extra: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    ) {
        try {
            // If the url key is missing, toString on null yields the string "null" instead of
            // throwing, and that string is still passed on.
            val url = reqMsg.getParsedParamsMap()["url"].toString()
            // Exceptions from parsing or from start end up in the catch below, not with the
            // caller.
            UrdUriRequest(context, url).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isJSFuncIntercept(func: String): Boolean {
        return TextUtils.equals(func, "openUrl")
    }
}
