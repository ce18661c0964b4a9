/*
 * Wraps Stripe's GooglePayLauncher behind IPayService for one ComponentActivity. initialize stores
 * the config and RegisterCallback, observes the activity lifecycle and builds the launcher; the
 * launcher's readiness answer arrives in onReady, which sets ready and tells the RegisterCallback.
 * startPay sets the Stripe key from channelKey and presents the launcher for clientToken, and the
 * outcome arrives in onResult for the PayCallback. Each callback is cleared after it reports, and
 * activity destruction drops both callbacks and the launcher.
 */
package com.ixrera.component.pay.googlepay

import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.AppUtils
import com.stripe.android.PaymentConfiguration
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayLauncher
import com.ixrera.component.pay.IPayService
import com.ixrera.component.pay.PayCallback
import com.ixrera.component.pay.RegisterCallback

class GooglePayService(private val activity: ComponentActivity) : IPayService,
    LifecycleEventObserver,
    GooglePayLauncher.ReadyCallback, GooglePayLauncher.ResultCallback {

    /**
     * Null until createLauncher succeeds and again after ON_DESTROY; startPay refuses to run while
     * it is null.
     */
    private var launcher: GooglePayLauncher? = null

    private var payCallback: PayCallback? = null

    private var registerCallback: RegisterCallback? = null

    /**
     * Set only by onReady, so available() is false until the launcher has answered.
     */
    private var ready = false

    private var config: Map<String, String>? = null

    private fun createLauncher() {
        try {
            // A Stripe configuration is set before the launcher is built; startPay sets it again
            // from channelKey before each payment.
            PaymentConfiguration.init(activity, "temp")
            launcher = GooglePayLauncher(
                activity,
                createConfig(),
                readyCallback = this,
                resultCallback = this
            )
        } catch (e: Exception) {
            // The launcher stays null here, so later startPay calls fail with code 1; the callback
            // is cleared after this one report.
            registerCallback?.onUnavailable(this)
            registerCallback = null
        }
    }

    private fun createConfig(): GooglePayLauncher.Config {
        // A missing testMode becomes the string "null", so only an explicit "true" picks the Test
        // environment. Missing country and name fall back to SG and Demo Shop.
        val test = config?.get("testMode").toString()
        val merchantCountryCode = config?.get("merchantCountryCode") ?: "SG"
        val merchantDisplayName = config?.get("merchantDisplayName") ?: "Demo Shop"
        return GooglePayLauncher.Config(
            environment = if (TextUtils.equals(test, "true")) GooglePayEnvironment.Test else GooglePayEnvironment.Production,
            merchantCountryCode = merchantCountryCode,
            merchantName = merchantDisplayName // 商家名称
        )
    }

    override fun available(): Boolean {
        return ready
    }

    override fun startPay(param: Map<String, String?>, callback: PayCallback?) {
        this.payCallback = callback
        // Missing or null values become empty strings, which the check below rejects with
        // onError(1, "") before anything is launched.
        var clientToken: String = param["clientToken"] ?: ""
        var channelKey: String = param["channelKey"] ?: ""
        if (launcher == null || TextUtils.isEmpty(channelKey) || TextUtils.isEmpty(clientToken)) {
            payCallback?.onError(1, "")
            payCallback = null
            return
        }
        try {
            PaymentConfiguration.init(activity, channelKey)
            activity.runOnUiThread { launcher?.presentForPaymentIntent(clientToken) }
        } catch (e: Exception) {
            payCallback?.onError(1, e.message ?: "")
            payCallback = null
            return
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            payCallback = null
            registerCallback = null
            launcher = null
            try {
                source.lifecycle.removeObserver(this@GooglePayService)
            } catch (e: Exception) {
            }
        }
    }

    fun initialize(
        config: Map<String, String>,
        callback: RegisterCallback?
    ): IPayService {
        this.config = config
        this.registerCallback = callback
        // AndroidX Lifecycle expects observer changes on the main thread, so both calls are posted
        // there.
        activity.runOnUiThread {
            try {
                activity.lifecycle.removeObserver(this@GooglePayService)
            } catch (e: Exception) {
            }
            try {
                activity.lifecycle.addObserver(this@GooglePayService)
            } catch (e: Exception) {
            }
        }
        // The launcher is built at once on the calling thread, while the observer registration may
        // still be waiting on the UI thread.
        createLauncher()
        return this@GooglePayService
    }

    override fun onReady(isReady: Boolean) {
        if (AppUtils.isAppDebug()) {
            Log.i(
                "Pay",
                "${GooglePayService::class.java.simpleName} onReady = ${isReady}"
            )
        }
        // ready follows every answer, but the RegisterCallback hears only the first one because it
        // is cleared afterwards.
        ready = isReady
        if (ready) {
            registerCallback?.onAvailable(this)
        } else {
            registerCallback?.onUnavailable(this)
        }
        registerCallback = null
    }

    override fun onResult(result: GooglePayLauncher.Result) {
        if (AppUtils.isAppDebug()) {
            Log.i(
                "Pay",
                "${GooglePayService::class.java.simpleName} onResult = ${result}"
            )
        }
        when (result) {
            is GooglePayLauncher.Result.Completed -> {
                payCallback?.onSuccess()
            }

            is GooglePayLauncher.Result.Canceled -> {
                payCallback?.onCancel()
            }

            is GooglePayLauncher.Result.Failed -> {
                payCallback?.onError(1, result.error.message ?: "")
            }
        }
        // Clearing here gives each startPay at most one outcome.
        payCallback = null
    }
}
