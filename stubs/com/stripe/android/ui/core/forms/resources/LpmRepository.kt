// Stand-in for com.stripe:stripe-android (not served): the repository of local payment method
// forms that the in-tree LpmRepository_Factory builds.
package com.stripe.android.ui.core.forms.resources

import android.content.res.Resources
import com.stripe.android.payments.financialconnections.IsFinancialConnectionsAvailable

class LpmRepository(
    val resources: Resources,
    val isFinancialConnectionsAvailable: IsFinancialConnectionsAvailable
)
