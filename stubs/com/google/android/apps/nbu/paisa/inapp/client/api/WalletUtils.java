// Stand-in for the Google Pay India in-app client (com.google.android.apps.nbu.paisa.inapp:client; published only in Google's own repository):
// reads the payment data the Google Pay app returns.
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.content.Intent;

public final class WalletUtils {
    private WalletUtils() {
    }

    public static String getPaymentDataFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("paymentData");
    }
}
