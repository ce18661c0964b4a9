/*
 * Reads a cached string by key for the page and replies {code 0, data}. data is "" when the key is
 * absent or nothing is cached.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.rn.modules.CacheModule
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class GetCacheModule : BaseModule<String> {

    override fun handle(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        // JSON that is not an object, such as an array, gets code 1.
        when (val jsonElement = JsonParser().parse(data)) {
            is JsonObject -> {
                val key = if (jsonElement.has("key")) jsonElement["key"].asString else ""
                callback?.onCallBack(buildJsonObject(0, "").apply {
                    addProperty("data", CacheModule.get2(key) ?: "")
                }.toString())
            }
            else -> callback?.onCallBack(buildJsonObject(1, "").toString())
        }
    }
}
