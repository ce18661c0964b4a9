// Stand-in for Stripe Android (not served here): the answer to EphemeralKeyProvider.
package com.stripe.android

interface EphemeralKeyUpdateListener {
    fun onKeyUpdate(stripeResponseJson: String)

    fun onKeyUpdateFailure(responseCode: Int, message: String)
}
