/*
 * Connects JavaScript bridge calls to a payment service created when the module is built.
 * handleJsCall sends "isSupportPayment" to a check that replies with a bare "true" or "false"
 * string. It sends "requestPayment" to a flow that replies with a serialized PayJsResult. Both
 * paths accept only channel "stripe" with method 4. payService is set only if the view's context
 * is a ComponentActivity, so every later call depends on that construction step.
 */
package club.daltelio.ui.web.module

import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.collection.ArrayMap
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.IBaseView
import com.blankj.utilcode.util.AppUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ixrera.component.pay.IPayService
import com.ixrera.component.pay.PayCallback
import com.ixrera.component.pay.RegisterCallback
import com.ixrera.component.pay.IxreraPay
import com.yy.android.library.kit.util.JSON
import org.json.JSONObject

class PayModule(private val baseView: IBaseView) : BaseModule<String> {

    private var payService: IPayService? = null

    init {
        val ctx = baseView.getContext()
        // With any other context type payService stays null, and isSupportPayment then always
        // answers "false".
        if (ctx is ComponentActivity) {
            val debugMode = PreferenceStorageUtils.getInstance().isDebugState
            ctx.apply {
                val config = ArrayMap<String, String>()
                // The service's test mode follows the stored debug state, passed as the string
                // "true" or "false".
                config["testMode"] = debugMode.toString()
                config["merchantCountryCode"] = "SG"
                config["merchantDisplayName"] = "SampleShop"
                payService = IxreraPay.createPayService(
                    this,
                    135,
                    config,
                    object : RegisterCallback {
                        // Both register callbacks only log in debug builds. Whether the service is
                        // ready is read later through available(), not kept here.
                        override fun onUnavailable(cur: IPayService) {
                            if (AppUtils.isAppDebug()) {
                                Log.e(TAG, "googlepay service register failed")
                            }
                        }

                        override fun onAvailable(cur: IPayService) {
                            if (AppUtils.isAppDebug()) {
                                Log.i(TAG, "googlepay service onAvailable")
                            }
                        }
                    })
            }
        }
    }

    /**
     * Every requestPayment reply goes through here. The log is written in every build, unlike the
     * debug-only logs elsewhere. A null callback means nothing is sent.
     */
    private fun callBackToJs(func: CallBackFunction?, payJsResult: PayJsResult) {
        val jsonResult = JSON.toJSONString(payJsResult)
        Log.i(TAG, "call back to js, result = $jsonResult")
        func?.onCallBack(jsonResult)
    }

    /**
     * isSupportPayment
     */
    private fun isSupportPayment(data: String?, func: CallBackFunction?) {
        // Null data is parsed as an empty object. Malformed JSON leaves json null and gets the
        // answer "false".
        var json: JSONObject? = null
        try {
            json = JSONObject(data ?: "{}")
        } catch (e: Exception) {

        }
        if (json == null) {
            func?.onCallBack("false")
            if (AppUtils.isAppDebug()) {
                Log.i(TAG, "call back to js, result = false")
            }
            return
        }
        // optString and optInt give "" and 0 for missing keys, so a missing field fails the check
        // below instead of throwing. For example, {"channel":"stripe","method":4} answers "true"
        // only when the service reports available().
        val channel = json.optString("channel")
        val method = json.optInt("method")
        if (TextUtils.equals(channel, "stripe")
            && method == 4
        ) {
            if (payService?.available() == true) {
                func?.onCallBack("true")
                if (AppUtils.isAppDebug()) {
                    Log.i(TAG, "call back to js, result = true")
                }
            } else {
                func?.onCallBack("false")
                if (AppUtils.isAppDebug()) {
                    Log.i(TAG, "call back to js, result = false")
                }
            }
        } else {
            func?.onCallBack("false")
            if (AppUtils.isAppDebug()) {
                Log.i(TAG, "call back to js, result = false")
            }
        }
    }

    /**
     * 唤醒 Google Pay
     */
    private fun requestPayment(params: PayJsParams, func: CallBackFunction?) {
        val clientToken = params.clientToken
        val channelKey = params.channelKey
        // Missing credentials fail with code 1 and no message before the service is used. This
        // check also guarantees the two non-null assertions below.
        if (TextUtils.isEmpty(clientToken) || TextUtils.isEmpty(channelKey)) {
            callBackToJs(func, PayJsResult.buildFailedBody(1))
            return
        }
        payService?.apply {
            val payData: MutableMap<String, String> = ArrayMap()
            payData["clientToken"] = clientToken!!
            payData["channelKey"] = channelKey!!
            // Each pay outcome sends exactly one reply. Cancel sends result false with code 3000.
            // Success sends result true with null info. An error passes the service's code and
            // message through unchanged.
            startPay(payData, object : PayCallback {
                override fun onCancel() {
                    callBackToJs(func, PayJsResult.buildCancelBody())
                }

                override fun onSuccess() {
                    callBackToJs(func, PayJsResult.buildSuccessBody())
                }

                override fun onError(code: Int, message: String) {
                    callBackToJs(func, PayJsResult.buildFailedBody(code, message))
                }
            })
        }
    }

    private fun parsePaymentRequest(payInfoJson: String?, func: CallBackFunction?) {
        // Two cases get ERROR_CODE_NOT_SUPPORT: parsing yields null, or the channel and method are
        // not "stripe" and 4. Only a match reaches requestPayment.
        val params = JSON.parseObject(payInfoJson, PayJsParams::class.java)
        params?.let {
            //判断channel 和 method
            if (TextUtils.equals(it.channel, "stripe")
                && it.method == 4
            ) {
                requestPayment(it, func)
            } else {
                callBackToJs(func, PayJsResult.buildFailedBody(PayJsResult.ERROR_CODE_NOT_SUPPORT))
            }
        }
            ?: run {
                callBackToJs(func, PayJsResult.buildFailedBody(PayJsResult.ERROR_CODE_NOT_SUPPORT))
            }
    }

    override fun handleJsCall(
        func: String,
        baseView: IBaseView,
        data: String?,
        func2: CallBackFunction?
    ) {
        if (AppUtils.isAppDebug()) {
            Log.i(TAG, "request from js, func = $func data = $data")
        }
        // Unknown function names are answered through buildJsonObject(1) rather than a
        // PayJsResult.
        when (func) {
            "isSupportPayment" -> isSupportPayment(data, func2)
            "requestPayment" -> parsePaymentRequest(data, func2)
            else -> func2?.onCallBack(buildJsonObject(1))
        }
    }

    companion object {
        const val TAG = "PayModule"
    }
}
