/*
 * Answers the selectCountry bridge call by opening SelCountryActivity from the given context.
 * Request parameters and extra data are never read, and the callback is never invoked, so no
 * selection reaches the page through this handler.
 */
package club.daltelio.ui.webox.jsapi

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import club.daltelio.ui.setting.SelCountryActivity
import com.normenia.android.mxcore.annotation.Module
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

@Module(interfaces = [IYYJSBFuncInterceptor::class], key = ["YYWebAppFunc_SelectCountryHandler"])
class YYWebAppFunc_SelectCountryHandler : IYYJSBFuncInterceptor {

    override fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        extraData: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    ) {
        val intent = Intent(context, SelCountryActivity::class.java)

        // The intent has no new-task flag, so context should be an Activity; a non-Activity
        // context can make startActivity throw.
        context.startActivity(intent)
    }

    override fun isJSFuncIntercept(func: String): Boolean {
        return TextUtils.equals(func, "selectCountry")
    }
}
