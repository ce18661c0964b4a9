/*
 * Builds a payment service for a channel number and starts its registration.
 */
package com.ixrera.component.pay

import androidx.activity.ComponentActivity
import com.ixrera.component.pay.googlepay.GooglePayService

object IxreraPay {

    @JvmStatic
    public fun createPayService(
        activity: ComponentActivity,
        p: Int,
        config: Map<String, String>,
        callback: RegisterCallback?
    ): IPayService? {
        // Stays null for every other channel number, so callers must check the result, and no
        // RegisterCallback call is made.
        var service: IPayService? = null
        // 135 selects the Google Pay (Stripe) channel
        if (p == 135) {
            service = GooglePayService(activity)
            service.initialize(config, callback)
        }
        return service
    }
}
