/*
 * Runs the Amazon Pay flow on a web page. onCreate marks the method as AMAZON, shows the loader,
 * fixes the orientation and starts an order unless the stored PAYMENT_IN_PROGRESS flag is set. The
 * handleOrderResponse override stores the merchant name and opens the payment page. That page's
 * URL depends on the stage and carries appId and transactionId from CashFreePrefs. It opens either
 * in a Chrome Custom Tab or through a plain VIEW intent, in both cases with a bearer-token header.
 * Returning with request code 1010 hands control to verifyPayment.
 */
package com.dorlera.cashfreesdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dorlera.cashfreesdk.api.CreateOrderApi;
import com.dorlera.cashfreesdk.storage.CashFreePrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPayActivity extends BasePaymentActivity {


    /**
     * Checks if Chrome Custom Tabs are supported.
     *
     * @return True if chrome custom tabs are supported else false.
     */
    private boolean isChromeCustomTabsSupported() {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // getPackageInfo throws when Chrome is not installed; the catch below turns that, or
            // any parse failure, into false.
            String version = pm.getPackageInfo("com.android.chrome", 0).versionName;
            // Keeps only the part before the first dot, so a versionName of "83.0.4103" yields 83,
            // while a version with no dot is parsed whole.
            Integer majorVersion = Integer.valueOf(version.contains(".") ?
                    version.substring(0, version.indexOf('.')) : version);
            return majorVersion >= 45;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected void handleOrderResponse(JSONObject response) throws JSONException {
        CashFreePrefs.putString("merchantName",response.getString("merchantName"));
        openPaymentPage();
    }

    public void openPaymentPage() {

        // "PROD" and "TEST" pick their endpoint resources; any other stage value falls through to
        // the local endpoint.
        String url = (CFPaymentService.getStage().equals("PROD") ?getText(R.string.endpoint_amazon_init_prod):                  CFPaymentService.getStage().equals("TEST") ?getText(R.string.endpoint_amazon_init_test):
                getText(R.string.endpoint_amazon_init_local)).toString();

        final String finalUrl = url + "?appId=" + CashFreePrefs.getString("appId") + "&transactionId=" + CashFreePrefs.getString("transactionId");
        Intent customTabIntent;
        if(isChromeCustomTabsSupported()) {
            CustomTabsIntent.Builder customTabIntentBuilder =
                    new CustomTabsIntent.Builder();
            final CustomTabsIntent customTabsIntent = customTabIntentBuilder.build();
            Bundle customHeaders = new Bundle();
            // The token comes from CashFreePrefs. The "com.android.browser.headers" extra holds a
            // Bundle of extra HTTP headers for the browser to send with the initial request.
            customHeaders.putString("Authorization", "Bearer ".concat(CashFreePrefs.getString("token")));
            customTabsIntent.intent.putExtra("com.android.browser.headers", customHeaders);
            customTabsIntent.intent.setData(Uri.parse(finalUrl));
            customTabIntent = customTabsIntent.intent;
        } else {

            customTabIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(finalUrl));
            Bundle customHeaders = new Bundle();
            customHeaders.putString("Authorization", "Bearer ".concat(CashFreePrefs.getString("token")));
            customTabIntent.putExtra("com.android.browser.headers", customHeaders);
        }
        // Request code 1010 must match the check in onActivityResult, or the return from the
        // browser is never verified.
        startActivityForResult(customTabIntent,1010);
        Log.d("AmazonPayActivity", "URL Loaded : " + finalUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not examined, so any return from the browser, cancelled or not, leads
        // to verifyPayment deciding the outcome.
        if(requestCode == 1010) {
            verifyPayment();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_pay);
        paymentMethod = CreateOrderApi.PaymentMethod.AMAZON;
        showLoader();

        // Orientation setting 0 means portrait; every other value means landscape.
        setRequestedOrientation(CFPaymentService.getInstance().getOrientation() == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The flag stops a second order from being started when the activity is created again
        // while a payment is still under way.
        if (!CashFreePrefs.getBoolean("PAYMENT_IN_PROGRESS"))
            initiatePayment(paymentMethod);


    }

}
