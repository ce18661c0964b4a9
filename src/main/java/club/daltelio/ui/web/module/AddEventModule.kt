/*
 * Turns a JSON object from the page into a string-valued table and hands it, with the calling
 * view, to StatEventManager.addEvent. Payloads that are not objects are dropped quietly, and the
 * bridge callback is never answered.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.exceptions.InvalidStatParamException
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Hashtable

class AddEventModule : BaseModule<String> {
    override fun handle(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        if (data == null) {
            return
        }
        try {
            val jsonElement = JsonParser().parse(data)
            if (jsonElement is JsonObject) {
                val entrySet = jsonElement.entrySet()
                val hashtable = Hashtable<String, Any>()
                for ((key, value) in entrySet) {
                    // Nulls are skipped because a Hashtable cannot hold them. Other values become
                    // strings, so {"mid":5} stores "5", while a nested object or array throws and
                    // lands in the catch below.
                    if (value !is JsonNull) {
                        hashtable[key] = value.asString
                    }
                }
                // A missing key is only reported; the event is still added.
                if (!hashtable.containsKey("mid") || !hashtable.containsKey("et")) {
                    Crashlytics.recordException(InvalidStatParamException())
                }
                StatEventManager.addEvent(hashtable, baseView)
            }
        } catch (e: Exception) {
            ActionLog.log("addEvent_execute", e.message)
            Crashlytics.logMessage(data)
            Crashlytics.recordException(e)
        }
    }
}
