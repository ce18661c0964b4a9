package com.braintreepayments.api.interfaces;

/** Stand-in for the Braintree SDK (not served): called when a payment flow fails. */
public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
