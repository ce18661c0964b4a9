// Stand-in for com.stripe:stripe-android (not served): whether the Financial Connections SDK is on
// the class path.
package com.stripe.android.payments.financialconnections

fun interface IsFinancialConnectionsAvailable {
    operator fun invoke(): Boolean
}
