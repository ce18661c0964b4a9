/*
 * Stores a key/value pair sent by the page as JSON through CacheModule.set2, with an optional
 * timeout, and always answers the callback with code 0, even when the payload is not a JSON object
 * and nothing was stored.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.rn.modules.CacheModule
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class SaveCacheModule : BaseModule<String> {


    override fun execute(baseView: IBaseView, payload: String?, callback: CallBackFunction?) {
        val json = JsonParser().parse(payload)
        if (json is JsonObject) {
            // Missing fields fall back to defaults: {"key":"a"} stores key "a" with value "" and
            // timeout -1.
            val key = if (json.has("key")) {
                json.get("key").asString
            } else {
                ""
            }

            val value = if (json.has("value")) {
                json.get("value").asString
            } else {
                ""
            }

            val timeout = if (json.has("timeout")) {
                json.get("timeout").asLong
            } else {
                -1L
            }
            CacheModule.set2(key,value,timeout)
        }
        callback?.also {
            it.onCallBack(buildJsonObject(0, "").toString())
        }
    }


}
