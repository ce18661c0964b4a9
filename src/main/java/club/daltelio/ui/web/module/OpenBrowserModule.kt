package club.daltelio.ui.web.module

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

class OpenBrowserModule : BaseModule<String> {

    override fun execute(baseView: IBaseView, param: String?, callback: CallBackFunction?) {
        var response: String? = null
        try {
            val jp = JsonParser()
            // A null param, JSON that is not an object, or a missing "uri" throws; the catch block
            // logs it and replies CODE_1.
            val obj = jp.parse(param).asJsonObject
            val uri = obj.get("uri").asString

            if (uri.startsWith("intent://")) {
                val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With the component and selector cleared and CATEGORY_BROWSABLE added, only
                // activities that accept browsable links can resolve the parsed intent.
                intent.component = null
                intent.selector = null
                val list: List<ResolveInfo> = baseView.context.packageManager.queryIntentActivities(intent, 0)
                // If no activity matches, nothing is launched and the reply is CODE_1.
                if (list.size > 0) {
                    (baseView.context as Activity).startActivityIfNeeded(intent, -1)
                    response = getResponse(BaseModule.CODE_0, "").toString()
                } else {
                    response = getResponse(BaseModule.CODE_1, "").toString()
                }
            } else {
                // The success reply is set before startActivity; if the launch throws, the catch
                // block replaces it with CODE_1.
                response = getResponse(BaseModule.CODE_0, "").toString()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                baseView.context.startActivity(intent)
            }
        } catch (e: Throwable) {
            ActionLog.log("module_browser", e.message)
            response = getResponse(BaseModule.CODE_1, "").toString()
            e.logException()
        }

        callback?.onCallBack(response)
    }
}
