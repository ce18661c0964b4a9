/*
 * Handles the registerPageId bridge call by reporting the web page to the hosting BaseActivity.
 * The page's numeric id is passed on, its URL is used as the title, and page tracking is started.
 * A context that is not a BaseActivity is ignored.
 */
package club.daltelio.ui.webox.jsapi

import android.content.Context
import android.text.TextUtils
import club.daltelio.baselibrary.view.BaseActivity
import com.normenia.android.mxcore.annotation.Module
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

@Module(interfaces = [IYYJSBFuncInterceptor::class], key = ["YYWebAppFunc_RegisterPageId"])
class YYWebAppFunc_RegisterPageId : IYYJSBFuncInterceptor {

    override fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        extra: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    ) {
        // 记录PageId

        if (context is BaseActivity) {
            // The id is applied only when data parses as an Int; for example, "42" gives 42, while
            // "abc" or a missing key skips the call.
            reqMsg.getParsedParamsMap()["data"]?.toString()?.toIntOrNull()?.let { context.onPageIdChanged(it) }
            context.onPageTitleChanged(webView.getUrl())
            // Title and tracking still run when no id was parsed.
            context.trackPageStart()
        }
    }

    override fun isJSFuncIntercept(func: String): Boolean {
        return TextUtils.equals(func, "registerPageId")
    }
}
