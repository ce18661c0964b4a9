// Stand-in for com.stripe:stripe-android (not served): the Google Pay environment.
package com.stripe.android.googlepaylauncher

enum class GooglePayEnvironment {
    Production,
    Test
}
