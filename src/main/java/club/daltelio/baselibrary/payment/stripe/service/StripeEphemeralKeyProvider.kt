/*
 * Hands Stripe the ephemeral key held in mEphemeralKey, calling onKeyUpdate when it has text and
 * onKeyUpdateFailure with response code 0 otherwise.
 */
package club.daltelio.baselibrary.payment.stripe.service

import android.text.TextUtils
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener

internal class StripeEphemeralKeyProvider : EphemeralKeyProvider {

    private lateinit var mEphemeralKey: String

    override fun createEphemeralKey(
            apiVersion: String,
            keyUpdateListener: EphemeralKeyUpdateListener
    ) {
        // TextUtils.isEmpty is true for both null and "", so either takes the failure branch.
        if (TextUtils.isEmpty(mEphemeralKey)) {
            keyUpdateListener.onKeyUpdateFailure(0 /*responseCode*/, "EphemeralKey Is Empty")
        } else {
            keyUpdateListener.onKeyUpdate(mEphemeralKey)
        }
    }
}
