// Stand-in for Stripe Android (not served here): supplies a customer's ephemeral key.
package com.stripe.android

interface EphemeralKeyProvider {
    fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener)
}
