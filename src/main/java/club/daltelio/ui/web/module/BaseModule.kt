package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON

interface BaseModule<in T> {

    fun handle(baseView: IBaseView, t: T?, callback: CallBackFunction?) {

    }

    companion object

    fun buildResponse(code: Int, message: String? = null): String {
        return JSON.toJSONString(LinkedTreeMap<String, Any?>().apply {
            put("code", code)
            put("message", message)
        })
    }

    @Deprecated("")
    fun buildJsonObject(code: Int, message: String?): JsonObject {
        return JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        }
    }
}
