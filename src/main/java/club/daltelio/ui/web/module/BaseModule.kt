/*
 * Sets the contract for bridge modules: execute and handleJsCall both forward to handle, whose
 * default does nothing, so a module overrides handle and answers through the callback. The helpers
 * build the {code, message} reply that modules extend with their own fields.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.yy.android.library.kit.util.JSON

interface BaseModule<in T> {

    fun handle(baseView: IBaseView, t: T?, callback: CallBackFunction?) {

    }

    /** Runs the bridge call with the page's data; the answer goes to the callback. */
    fun execute(baseView: IBaseView, t: T?, callback: CallBackFunction?) {
        handle(baseView, t, callback)
    }

    /** Runs the bridge call named func, for modules that serve several names. */
    fun handleJsCall(func: String, baseView: IBaseView, t: T?, callback: CallBackFunction?) {
        // func is ignored here, so every name reaches the same handle.
        handle(baseView, t, callback)
    }

    companion object {
        const val CODE_0 = 0
        const val CODE_1 = 1
    }

    /**
     * Serialises through a LinkedTreeMap so that code comes before message in insertion order.
     */
    fun buildResponse(code: Int, message: String? = null): String {
        return JSON.toJSONString(LinkedTreeMap<String, Any?>().apply {
            put("code", code)
            put("message", message)
        })
    }

    /**
     * Returns a String, unlike the two-argument overload below, which returns a Gson JsonObject.
     */
    fun buildJsonObject(code: Int): String = buildResponse(code)

    fun getResponse(code: Int, message: String?): JsonObject = buildJsonObject(code, message)

    fun buildResult(code: Int, message: String?): JsonObject = buildJsonObject(code, message)

    fun buildJsonResult(code: Int, message: String?): JsonObject = buildJsonObject(code, message)

    /**
     * Gson stores a null message as JsonNull, while "" gives {"code":0,"message":""}.
     */
    @Deprecated("")
    fun buildJsonObject(code: Int, message: String?): JsonObject {
        return JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        }
    }
}
