/*
 * Pays through PhonePe by handing a redirect URL to the UPI app. onCreate shows the loader and
 * starts an order only if no payment is flagged as in progress and PhonePe is available. When the
 * order response arrives, handleOrderResponse opens the nested redirectURL in the configured UPI
 * app under request code 300. The result clears the in-progress flag, then leads to verification,
 * cancellation or an error built from the app's txnResult extra.
 */
package com.dorlera.cashfreesdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorlera.cashfreesdk.api.CreateOrderApi;
import com.dorlera.cashfreesdk.storage.CashFreePrefs;
import com.dorlera.cashfreesdk.storage.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CFPhonePayActivity extends BasePaymentActivity {

    @Override
    protected void handleOrderResponse(JSONObject response) throws JSONException {

        // The URL sits at data.data.redirectURL. A missing key makes getJSONObject or getString
        // throw JSONException, which leaves this method through its throws clause.
        if (response.getJSONObject("data") != null && response.getJSONObject("data").getJSONObject("data") != null
                && response.getJSONObject("data").getJSONObject("data").getString("redirectURL") != null) {
            Intent paymentIntent = new Intent(Intent.ACTION_VIEW);
            paymentIntent.setData(Uri.parse(response.getJSONObject("data").getJSONObject("data").getString("redirectURL")));

            // Restricting the intent to the package from CFPaymentService sends the link straight
            // to that UPI app instead of a chooser.
            paymentIntent.setPackage(CFPaymentService.getUpiAppPackage());
            startActivityForResult(paymentIntent, 300);
        } else {
            handlePaymentError("Unable to process payment.", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupipayment);

        BasePaymentActivity.applyOrientation(this, CFPaymentService.getInstance().getOrientation());
        showLoader();
        paymentMethod = CreateOrderApi.PaymentMethod.PHONE_PE;

        if ( !CashFreePrefs.getBoolean("PAYMENT_IN_PROGRESS") ) {
            // Availability is checked before any order is created, so a device without PhonePe
            // gets an error and no order.
            if (CFPaymentService.getInstance().isPhonePeAvailable(this))
                initiatePayment(paymentMethod);
            else
                handlePaymentError("Valid PhonePe app doesn't exist.", false);

        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            hideLoader();
            // Clearing the flag lets a later onCreate start a fresh order.
            CashFreePrefs.putBoolean("PAYMENT_IN_PROGRESS", false);
            // Stays empty when the app returns no intent or no extras; bundle.getString yields
            // null when extras exist without txnResult.
            String txnResult = "";
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    txnResult = bundle.getString("txnResult");
                }
            }
            if (resultCode == RESULT_OK) {
                Log.d(logTag, "Payment RESULT_OK");
                Log.d(logTag, "Payment Data " + txnResult);

                verifyPayment();

            } else {
                if (resultCode == RESULT_CANCELED){
                    ToastUtil.showToast(this,"Cancel");
                    Log.d(logTag, "RESULT_CANCELED");
                    onPaymentCancelled();

                } else {
                    // A null txnResult falls back to the generic message; otherwise the app's own
                    // text is reported.
                    handlePaymentError(txnResult == null ? "Unable to process payment." : txnResult, false);
                }
            }
        }
    }
}
