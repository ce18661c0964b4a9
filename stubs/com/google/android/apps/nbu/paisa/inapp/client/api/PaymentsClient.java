// Stand-in for the Google Pay India in-app client (com.google.android.apps.nbu.paisa.inapp:client; published only in Google's own repository):
// the client talks to the Google Pay app (com.google.android.apps.nbu.paisa.user): ready only
// when that app is installed, and a payment is a request started in it for a result.
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.NoSuchAlgorithmException;

public class PaymentsClient {
    static final String GPAY_PACKAGE = "com.google.android.apps.nbu.paisa.user";

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(Context context, String isReadyToPayRequestJson) throws NoSuchAlgorithmException {
        try {
            context.getPackageManager().getPackageInfo(GPAY_PACKAGE, 0);
            return Tasks.forResult(true);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forResult(false);
        }
    }

    public void loadPaymentData(Activity activity, String paymentDataRequestJson, int requestCode) throws NoSuchAlgorithmException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(GPAY_PACKAGE)
                .putExtra("paymentDataRequest", paymentDataRequestJson);
        activity.startActivityForResult(intent, requestCode);
    }
}
