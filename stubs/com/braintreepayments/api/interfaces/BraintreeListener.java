package com.braintreepayments.api.interfaces;

/** Stand-in for the Braintree SDK (not served): marker of the payment flow listeners. */
public interface BraintreeListener {
}
