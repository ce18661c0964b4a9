/*
 * Answers any call, whatever its data, with the tracker session id as cid, alongside code 0, an
 * empty message and switch set to 1.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.JsonObject

class CidModule : BaseModule<String> {
    override fun handle(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        val cid = StatUtil.getTrackerSessionId()
        callback?.onCallBack((JsonObject().apply {
            addProperty("code", 0)
            addProperty("message", "")
            addProperty("switch", 1)
            addProperty("cid", cid)
        }).toString())
    }
}
