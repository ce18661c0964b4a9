/*
 * Encrypts the page's data string with AESEncryptUtil and replies {code 0, data} with the cipher
 * text, or code 1 on any failure.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.AESEncryptUtil
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonParser

class EncryptModule : BaseModule<String> {
    override fun handle(baseView: IBaseView, text: String?, callback: CallBackFunction?) {
        // Bad JSON, a missing data key or a throw from encrypt all end here as null after logging,
        // so the page always gets an answer.
        val encryptStr = try {
            val obj = JsonParser().parse(text).asJsonObject
            val data = obj.get("data").asString
            AESEncryptUtil.encrypt(data)
        } catch (e: Throwable) {
            ActionLog.log("encrypt_execute", e.message)
            e.logException()
            null
        }
        if (encryptStr != null) {
            callback?.onCallBack(buildJsonObject(0, "").apply {
                addProperty("data", encryptStr)
            }.toString())
        } else {
            callback?.onCallBack(buildJsonObject(1, "").toString())
        }
    }
}
