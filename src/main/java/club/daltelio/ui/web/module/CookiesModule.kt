/*
 * Answers any call, ignoring its data, with code 0, an empty message and every cookie from
 * CookieHelper as one cookies string.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

class CookiesModule : BaseModule<String> {
    override fun handle(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        val cookieStr = CookieHelper.getAllCookies()
        callback?.onCallBack(JsonObject().apply {
            addProperty("code", 0)
            addProperty("message", "")
            addProperty("cookies", cookieStr)
        }.toString())
    }
}
