// Stand-in for com.stripe:stripe-android (not served): Google Pay through Stripe. Google Play
// services (the Google Pay client) are not on this machine, so the client answers not ready and
// no payment sheet completes: a sheet presented while not ready fails, one presented while ready
// is cancelled. Only a test may set other answers (deviceReady, sheetResult).
package com.stripe.android.googlepaylauncher

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

class GooglePayLauncher(
    private val activity: ComponentActivity,
    val config: Config,
    private val readyCallback: ReadyCallback,
    private val resultCallback: ResultCallback
) {
    private var isReady = false

    init {
        // As with Stripe, readiness is asked once and reported later on the main thread.
        Handler(Looper.getMainLooper()).post {
            isReady = deviceReady
            readyCallback.onReady(isReady)
        }
    }

    fun presentForPaymentIntent(clientSecret: String) {
        // Stripe's launcher throws IllegalStateException from this call when Google Pay is not
        // ready; this stub instead sends Result.Failed with that message to the result callback.
        val result = if (!isReady) {
            Result.Failed(IllegalStateException("presentForPaymentIntent() may only be called when Google Pay is available on this device."))
        } else {
            sheetResult ?: Result.Canceled
        }
        activity.runOnUiThread { resultCallback.onResult(result) }
    }

    data class Config(
        val environment: GooglePayEnvironment,
        val merchantCountryCode: String,
        val merchantName: String
    )

    sealed class Result {
        object Completed : Result()
        object Canceled : Result()
        data class Failed(val error: Throwable) : Result()
    }

    fun interface ReadyCallback {
        fun onReady(isReady: Boolean)
    }

    fun interface ResultCallback {
        fun onResult(result: Result)
    }

    companion object {
        /** What the Google Pay client on this device answers to the readiness question. */
        @JvmStatic
        var deviceReady = false

        /** What a payment sheet presented while ready ends with; null is the user cancelling. */
        @JvmStatic
        var sheetResult: Result? = null
    }
}
