// Stand-in for the Google Pay India in-app client (com.google.android.apps.nbu.paisa.inapp:client; published only in Google's own repository):
// hands out the payments client.
package com.google.android.apps.nbu.paisa.inapp.client.api;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient() {
        return new PaymentsClient();
    }
}
