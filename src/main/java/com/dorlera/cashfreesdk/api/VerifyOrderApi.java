/*
 * Asks the gateway for an order's payment status with an authenticated, form-encoded POST. The
 * endpoint path is chosen by payment method. The order, app and transaction identifiers come from
 * CashFreePrefs, plus a method-specific field for PhonePe or Amazon. The bearer token is also read
 * from CashFreePrefs when the headers are built. The response goes only to the caller's listeners.
 */
package com.dorlera.cashfreesdk.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlera.cashfreesdk.storage.CashFreePrefs;

import java.util.HashMap;
import java.util.Map;

public class VerifyOrderApi extends BaseUrlResolver {

    /**
     * Every branch puts "billpay" with no slash in front of a path that begins with "/". For
     * example, TEST with UPI gives "billpay/upi/checkStatusPayRequest".
     */
    private String buildPath(String url, CreateOrderApi.PaymentMethod paymentMethod) {
        String destination;

        switch (paymentMethod) {
            case AMAZON:
                destination = (url.equals("TEST") ? "billpay" : "") + "/amazonpayment/checkstatus";
                break;
            case PHONE_PE:
                destination = (url.equals("TEST") ? "billpay" : "") + "/phonepepayment/checkstatus";
                break;
            case UPI:
            case GPAY:
            default:
                destination = (url.equals("TEST") ? "billpay" : "") + "/upi/checkStatusPayRequest";
        }
        return destination;
    }

    /**
     * Builds a fresh queue per call and returns immediately. Unlike cancelOrder, it does not evict
     * a cached entry first.
     */
    public void verifyOrder(
            final Context context,
            final String url,
            final CreateOrderApi.PaymentMethod paymentMethod,
            Response.Listener<String> successResponse,
            Response.ErrorListener errorListener
    ) {

        RequestQueue requestQueue = Volley.newRequestQueue(context);

        String requestUrl = resolveBaseUrl(url) + buildPath(url, paymentMethod);

        Request<String> request = new StringRequest(Request.Method.POST,
                requestUrl,
                successResponse,
                errorListener) {
            // Puts the bearer token from prefs first and strips Authorization from the base
            // headers before merging, so the stored token always wins.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Log.d(VerifyOrderApi.class.getSimpleName(), "Verify Request Header : ");
                String auth = "Bearer " + CashFreePrefs.getString("token");
                Map<String, String> header = super.getHeaders();
                Map<String, String> newHeaders = new HashMap<>();
                header.remove("Authorization");
                newHeaders.put("Authorization", auth);
                Log.d(VerifyOrderApi.class.getSimpleName(), "Authorization header set");

                newHeaders.putAll(header);
                return newHeaders;
            }

            @Override
            protected Map<String, String> getParams() {

                return buildParams(paymentMethod);
            }

            // Declares the body as URL-encoded form data in UTF-8, which matches how getParams
            // values are encoded.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        request.setShouldCache(false);
        // Uses a 20-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * UPI and GPAY send only the three common fields. PHONE_PE adds phonePeResponse, and AMAZON
     * adds paymentCode; either is sent as "" when not stored.
     */
    private Map<String, String> buildParams(CreateOrderApi.PaymentMethod paymentMethod) {

        Log.d("VerifyOrderApi", "Payment verification params");
        Map<String, String> params = new HashMap<>();
        String orderId = CashFreePrefs.getString("orderId");
        String appId = CashFreePrefs.getString("appId");
        String transactionId = CashFreePrefs.getString("transactionId");

        params.put("orderId", orderId);
        Log.d("VerifyOrderApi","orderId"+orderId);
        params.put("appId", appId);
        Log.d("VerifyOrderApi","appId"+appId);
        params.put("transactionId", transactionId);
        Log.d("VerifyOrderApi","transactionId"+transactionId);

        if (paymentMethod == CreateOrderApi.PaymentMethod.PHONE_PE) {
            String phonePeResponse = CashFreePrefs.getString("phonePeResponse");
            params.put("phonePeResponse", phonePeResponse);

            Log.d("VerifyOrderApi","phonePeResponse"+ phonePeResponse);
        } else if (paymentMethod == CreateOrderApi.PaymentMethod.AMAZON) {
            String paymentCode = CashFreePrefs.getString("paymentCode");

            params.put("paymentCode", paymentCode);

            Log.d("VerifyOrderApi","paymentCode"+ paymentCode);
        }
        return params;
    }

}
