// Stand-in for com.stripe:stripe-android (not served): the publishable key the Stripe calls use,
// kept in the app's preferences.
package com.stripe.android

import android.content.Context

/**
 * Unlike Stripe's class, this stub holds only the publishable key, with no stripeAccountId.
 */
class PaymentConfiguration(val publishableKey: String) {

    companion object {
        private const val PREFS = "PaymentConfiguration"
        private const val KEY = "key_publishable_key"

        /** Rejects a blank key and a secret key ("sk_"), as Stripe does. */
        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            require(publishableKey.isNotBlank()) { "Invalid Publishable Key: blank" }
            require(!publishableKey.startsWith("sk_")) {
                "Invalid Publishable Key: You are using a secret key instead of a publishable one."
            }
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY, publishableKey).apply()
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration {
            val key = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, null)
                ?: throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
            return PaymentConfiguration(key)
        }
    }
}
