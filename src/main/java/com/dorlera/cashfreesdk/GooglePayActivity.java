/*
 * Pays through the Google Pay in-app client. onCreate marks the method as GPAY, creates the
 * PaymentsClient and, unless a payment is flagged in progress, asks Google Pay whether UPI payment
 * is possible. Only a positive answer creates the order. The order response's "gpay" string is
 * passed to loadPaymentData, whose result comes back with request code 0. That result clears the
 * in-progress flag and leads to verifyPayment, cancelPayment or an error message mapped from the
 * returned error code.
 */
package com.dorlera.cashfreesdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dorlera.cashfreesdk.api.CreateOrderApi;
import com.dorlera.cashfreesdk.storage.CashFreePrefs;

import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;
import com.google.android.apps.nbu.paisa.inapp.client.api.WalletUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends BasePaymentActivity {

    private static final String TAG = GooglePayActivity.class.getName();
    /**
     * Set in onCreate, before checkReadyToPay and handleOrderResponse use it.
     */
    private PaymentsClient paymentsClient;

    /**
     * Maps a Google Pay status code to a user message and reports it; unlisted codes keep the
     * generic message. For example, 409 gives "Buyer account error.".
     */
    private void handleErrorCode(int statusCode) {
        String errorString = "Unable to process payment.";
        switch (statusCode) {
            case 412:
                Log.d(TAG, "ERROR_CODE_UNSUPPORTED_API_VERSION");
                errorString = "Unsupported API version.";
                break;
            case 409:
                Log.d(TAG, "ERROR_CODE_BUYER_ACCOUNT_ERROR");
                errorString = "Buyer account error.";
                break;
            case 405:
                Log.d(TAG, "ERROR_CODE_MERCHANT_ACCOUNT_ERROR");
                errorString = "Merchant account error.";
                break;
            case 8:
                Log.d(TAG, "INTERNAL_ERROR");
                errorString = "GPay Internal error. Unable to process payment.";
                break;
            case 10:
                Log.d(TAG, "DEVELOPER_ERROR");
                errorString = "Developer error.";
                break;
            default:
                Log.d(TAG, "UNKNOWN_ERROR Status code : " + statusCode);
                break;
        }

        handlePaymentError(errorString, false);
    }

    private void checkReadyToPay() {

        // Default message, replaced by the exception text when building or sending the request
        // fails.
        String errorString = "Unable to process payment.";

        JSONObject isReadyToPayJson = new JSONObject();
        try {
            // Asks for API version 2.0 with UPI as the only allowed payment method.
            isReadyToPayJson.put("apiVersion", 2);
            isReadyToPayJson.put("apiVersionMinor", 0);

            JSONArray allowedPaymentMethods = new JSONArray();
            JSONObject paymentType = new JSONObject();
            paymentType.put("type", "UPI");
            allowedPaymentMethods.put(paymentType);

            isReadyToPayJson.put("allowedPaymentMethods", allowedPaymentMethods);

            // The readiness check is asynchronous: the listener runs later and either creates the
            // order or reports that Google Pay is not set up.
            paymentsClient.isReadyToPay(this, isReadyToPayJson.toString())
                    .addOnCompleteListener(
                            new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(@NonNull Task<Boolean> task) {
                                    try {
                                        // getResult rethrows a RuntimeException from a failed
                                        // task, which the catch reports as an unknown error.
                                        boolean result = task.getResult(RuntimeException.class);
                                        if (result) {
                                            initiatePayment(paymentMethod);
                                        } else {
                                            handlePaymentError("Either you don't have gpay app or it has not been configure with your bank", false);
                                        }
                                    } catch (RuntimeException exception) {
                                        handlePaymentError("Unknown Error Occurred.", false);
                                    }
                                }
                            });
            // Returning here skips the error report below, which runs only if one of the
            // exceptions was caught.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }

        handlePaymentError(errorString, false);
    }

    @Override
    protected void handleOrderResponse(JSONObject response) throws NoSuchAlgorithmException, JSONException {
        // A missing "gpay" key throws JSONException out of this method.
        String gpayJSON = response.getString("gpay");

        // request code 0 is checked in onActivityResult
        paymentsClient.loadPaymentData(
                GooglePayActivity.this, gpayJSON, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every request code before the code is checked.
        CashFreePrefs.putBoolean("PAYMENT_IN_PROGRESS", false);
        if (requestCode == 0) {
            // Result codes other than these three are ignored.
            switch (resultCode) {
                case RESULT_OK:

                    Log.d(TAG, "Payment RESULT_OK");
                    String paymentInfo = WalletUtils.getPaymentDataFromIntent(data);
                    Log.d(TAG, "Payment Data " + paymentInfo);

                    verifyPayment();

                    break;
                case RESULT_CANCELED:
                    Log.d(TAG, "RESULT_CANCELED");
                    cancelPayment();
                    break;
                case RESULT_FIRST_USER:
                    // A missing errorCode extra defaults to 8, which handleErrorCode reports as a
                    // GPay internal error.
                    int errorCode = data.getIntExtra("errorCode", 8);
                    Log.d(TAG, "RESULT_FIRST_USER");
                    handleErrorCode(errorCode);
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentMethod = CreateOrderApi.PaymentMethod.GPAY;

        setContentView(R.layout.activity_cfupipayment);

        BasePaymentActivity.applyOrientation(this, CFPaymentService.getInstance().getOrientation());
        paymentsClient = Wallet.getPaymentsClient();

        // Skipping the check while a payment is flagged in progress avoids creating a second order
        // when the activity is created again.
        if ( !CashFreePrefs.getBoolean("PAYMENT_IN_PROGRESS") )
            checkReadyToPay();
    }
}
