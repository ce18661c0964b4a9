package com.braintreepayments.api.interfaces;

/** Stand-in for the Braintree SDK (not served): called when a payment flow is cancelled. */
public interface BraintreeCancelListener extends BraintreeListener {
    void onCancel(int requestCode);
}
