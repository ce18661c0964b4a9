/*
 * Intercepts the bridge function named add_event and forwards it to AddEventModule. The bridge
 * checks isJSFuncIntercept first. On a match, handleJSFuncRequest hands the request's message type
 * to a fresh module instance. The callback is never invoked here.
 */
package club.daltelio.ui.webox.jsapi

import android.content.Context
import android.text.TextUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.web.module.AddEventModule
import com.normenia.android.mxcore.annotation.Module
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.YYJSRequestHandleCallback
import com.yy.android.webapp.jsbridge.protocol.YYJSBMsg
import com.yy.android.yywebview.webview.IYYWebView

@Module(interfaces = [IYYJSBFuncInterceptor::class], key = ["YYWebAppFunc_AddEventHandler"])
class YYWebAppFunc_AddEventHandler : IYYJSBFuncInterceptor {
    override fun handleJSFuncRequest(
        context: Context,
        webView: IYYWebView,
        mxJSBridge: YYJSBridge,
        func: String,
        extra: String?,
        reqMsg: YYJSBMsg,
        callback: YYJSRequestHandleCallback
    ) {
        // context must implement IBaseView, or this cast throws ClassCastException; null goes in
        // as the third argument.
        AddEventModule().handle(context as IBaseView, reqMsg.msgType, null)
    }

    override fun isJSFuncIntercept(func: String): Boolean {
        return TextUtils.equals(func, "add_event")

    }
}
