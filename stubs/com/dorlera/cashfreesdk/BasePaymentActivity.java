// Stand-in for the Cashfree PG SDK pieces (renamed com.dorlera.cashfreesdk) missing from the in-tree copy:
// the base of the payment screens: creates the order, verifies or cancels it, and ends the
// screen with the outcome as the result (extras txStatus, txMsg and the verify response fields).
package com.dorlera.cashfreesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlera.cashfreesdk.api.CancelOrderApi;
import com.dorlera.cashfreesdk.api.CreateOrderApi;
import com.dorlera.cashfreesdk.api.VerifyOrderApi;
import com.dorlera.cashfreesdk.storage.CashFreePrefs;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePaymentActivity extends AppCompatActivity {
    protected CreateOrderApi.PaymentMethod paymentMethod;
    protected final String logTag = getClass().getSimpleName();

    protected abstract void handleOrderResponse(JSONObject response) throws NoSuchAlgorithmException, JSONException;

    public static void applyOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void initiatePayment(CreateOrderApi.PaymentMethod method) {
        showLoader();
        CashFreePrefs.putBoolean("PAYMENT_IN_PROGRESS", true);
        new CreateOrderApi().createOrder(this, CFPaymentService.getStage(), method, response -> {
            try {
                handleOrderResponse(new JSONObject(response));
            } catch (Exception e) {
                handlePaymentError("Unable to process payment.", true);
            }
        }, error -> handlePaymentError("Unable to process payment.", false));
    }

    protected void verifyPayment() {
        showLoader();
        new VerifyOrderApi().verifyOrder(this, CFPaymentService.getStage(), paymentMethod, response -> {
            Intent result = new Intent();
            try {
                JSONObject json = new JSONObject(response);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.putExtra(key, json.optString(key));
                }
            } catch (JSONException e) {
                handlePaymentError("Unable to verify payment.", false);
                return;
            }
            finishWith(RESULT_OK, result);
        }, error -> handlePaymentError("Unable to verify payment.", false));
    }

    protected void cancelPayment() {
        new CancelOrderApi().cancelOrder(this, CFPaymentService.getStage(), paymentMethod,
                response -> onPaymentCancelled(), error -> onPaymentCancelled());
    }

    protected void onPaymentCancelled() {
        finishWith(RESULT_CANCELED, new Intent().putExtra("txStatus", "CANCELLED").putExtra("txMsg", "Payment cancelled"));
    }

    /** Ends the screen as failed; with cancelOrder the created order is cancelled first. */
    protected void handlePaymentError(String message, boolean cancelOrder) {
        if (cancelOrder) {
            new CancelOrderApi().cancelOrder(this, CFPaymentService.getStage(), paymentMethod, response -> {
            }, error -> {
            });
        }
        finishWith(RESULT_OK, new Intent().putExtra("txStatus", "FAILED").putExtra("txMsg", message));
    }

    protected void showLoader() {
        View loader = findViewById(R.id.cfLoader);
        if (loader != null) loader.setVisibility(View.VISIBLE);
    }

    protected void hideLoader() {
        View loader = findViewById(R.id.cfLoader);
        if (loader != null) loader.setVisibility(View.GONE);
    }

    private void finishWith(int resultCode, Intent data) {
        CashFreePrefs.putBoolean("PAYMENT_IN_PROGRESS", false);
        hideLoader();
        setResult(resultCode, data);
        finish();
    }
}
