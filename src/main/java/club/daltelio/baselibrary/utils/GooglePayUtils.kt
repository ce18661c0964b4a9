/*
 * Passes a web page's payment request to the Google Pay channel of the payment component and
 * answers the page once, through a stored callback.
 */
package club.daltelio.baselibrary.utils

import androidx.activity.ComponentActivity
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ixrera.component.pay.IPayService
import com.ixrera.component.pay.IxreraPay
import com.ixrera.component.pay.PayCallback
import com.ixrera.component.pay.RegisterCallback
import org.json.JSONObject

/**
 * Google Pay for a web page: the order JSON from the page is handed to the Google Pay service,
 * and the outcome goes back to the page's callback as {"code", "message"} (0 paid, 1 failed,
 * 3000 cancelled). One payment is pending at a time; clearCallback drops its callback.
 */
object GooglePayUtils {

    /**
     * Channel id passed to createPayService to select the Google Pay service.
     */
    private const val CHANNEL_GOOGLE_PAY = 135

    /**
     * Holds the callback of the latest startPayment. answer replies to whatever is stored here and
     * then clears it, so each stored callback gets at most one reply.
     */
    private var callback: CallBackFunction? = null

    fun startPayment(activity: ComponentActivity, param: String, function: CallBackFunction) {
        callback = function
        // If param is not a JSON object, the JSONObject constructor throws to the caller.
        val json = JSONObject(param)
        val order = HashMap<String, String?>()
        // Every top-level key becomes an order entry whose value is read with optString, so
        // numbers and nested objects arrive as their text, e.g. 9.99 becomes "9.99".
        json.keys().forEach { order[it] = json.optString(it) }
        val config = HashMap<String, String>()
        // testMode is the stored debug state as "true" or "false".
        config["testMode"] = PreferenceStorageUtils.getInstance().isDebugState.toString()
        // A null return from createPayService means the channel is unsupported and is answered at
        // once with code 1. Otherwise the result arrives later, in onAvailable or onUnavailable.
        IxreraPay.createPayService(activity, CHANNEL_GOOGLE_PAY, config, object : RegisterCallback {
            override fun onAvailable(service: IPayService) {
                service.startPay(order, object : PayCallback {
                    override fun onSuccess() = answer(0, "paid")

                    override fun onCancel() = answer(3000, "cancelled")

                    override fun onError(code: Int, info: String) = answer(1, info)
                })
            }

            override fun onUnavailable(service: IPayService) = answer(1, "google pay not ready")
        }) ?: answer(1, "google pay not supported")
    }

    /**
     * Once cleared, the pending payment's outcome is sent nowhere.
     */
    fun clearCallback() {
        callback = null
    }

    /**
     * Builds e.g. {"code":3000,"message":"cancelled"}, then clears the callback, so a second
     * outcome for the same payment is dropped.
     */
    private fun answer(code: Int, message: String) {
        val result = JSONObject().put("code", code).put("message", message)
        callback?.onCallBack(result.toString())
        callback = null
    }
}
