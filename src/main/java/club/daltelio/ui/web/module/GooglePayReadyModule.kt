/*
 * Tells the web page whether CFPaymentService says the device is ready to pay. The reply is sent
 * later through the service's listener, not before execute returns.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.dorlera.cashfreesdk.CFPaymentService
import com.google.gson.JsonObject

class GooglePayReadyModule : BaseModule<String> {

    @SuppressLint("CheckResult")
    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        // The listener's a() sends CODE_1 with the "not ready" message and b() sends CODE_0, both
        // through sendResult.
        CFPaymentService.getInstance().isReadyToPay(baseView.context, object : CFPaymentService.b {
            override fun a() {
                sendResult(false, callback)
            }
            override fun b() {
                sendResult(true, callback)
            }
        })
    }

    /**
     * Builds the reply with only a code and a message and no data field, and does nothing when the
     * callback is null.
     */
    private fun sendResult(ready: Boolean, callback: CallBackFunction?) {
        val jsObj = JsonObject()
        if (ready) {
            jsObj.addProperty("code", BaseModule.CODE_0)
            jsObj.addProperty("message", "google pay ready")
        } else {
            jsObj.addProperty("code", BaseModule.CODE_1)
            jsObj.addProperty("message", "google pay not ready")
        }

        callback?.onCallBack(jsObj.toString())
    }

}
