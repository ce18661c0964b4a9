/*
 * Sends a dropped-user status POST for a UPI-style order so the gateway can mark it cancelled. The
 * order, app and transaction identifiers and the bearer token are read from CashFreePrefs when the
 * request is built, so they must be stored there first. The endpoint is the resolved base URL plus
 * a path chosen by payment method. The result is delivered only through the caller's Volley
 * listeners.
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

public class CancelOrderApi extends BaseUrlResolver {

    /**
     * Only UPI, GPAY and any default case have a cancel endpoint; PHONE_PE and AMAZON throw before
     * any request is created. For example, "TEST" gives "billpay/upi/droppedUserStatus", and any
     * other url gives "upi/droppedUserStatus".
     */
    private String buildPath(String url, CreateOrderApi.PaymentMethod paymentMethod) {

        switch (paymentMethod) {
            case PHONE_PE:
            case AMAZON:
                throw new RuntimeException("Not supported");

            case UPI:
            case GPAY:
            default:

                return (url.equals("TEST") ? "billpay/" : "") + "upi/droppedUserStatus";
        }
    }

    /**
     * Each call creates its own RequestQueue and returns at once; the outcome arrives later on
     * successResponse or errorListener.
     */
    public void cancelOrder(
            final Context context,
            final String url,
            final CreateOrderApi.PaymentMethod paymentMethod,
            Response.Listener<String> successResponse,
            Response.ErrorListener errorListener
    ) {

        RequestQueue requestQueue = Volley.newRequestQueue(context);

        final String requestUrl = resolveBaseUrl(url) + buildPath(url, paymentMethod);

        Request<String> request = new StringRequest(Request.Method.POST,
                requestUrl,
                successResponse,
                errorListener) {
            // Puts the bearer token first, then copies the base headers after removing any
            // Authorization entry from them, so the stored token is never overwritten.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Log.d(CancelOrderApi.class.getSimpleName(), "Verify Request Header : ");
                String auth = "Bearer " + CashFreePrefs.getString("token");
                Map<String, String> header = super.getHeaders();
                Map<String, String> newHeaders = new HashMap<>();
                header.remove("Authorization");
                newHeaders.put("Authorization", auth);
                Log.d(CancelOrderApi.class.getSimpleName(), "Authorization header set");

                newHeaders.putAll(header);
                return newHeaders;
            }

            @Override
            protected Map<String, String> getParams() {

                return buildParams();
            }

        };
        // getBody already invokes getParams, so the prefs are read and logged once here as well as
        // when Volley sends the request.
        try {
            Log.i(CancelOrderApi.class.getSimpleName(), "Request body length: " + request.getBody().length);
        } catch (AuthFailureError authFailureError) {
            //  ignore
        }
        // Evicts any cached response under this URL and turns caching off, so every cancel reaches
        // the network.
        requestQueue.getCache().remove(requestUrl);
        request.setShouldCache(false);
        // Uses a 20-second timeout with up to 5 retries, unlike the create and verify calls, which
        // use none.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Reads the values through CashFreePrefs.getString, so a missing or blank value is sent as ""
     * rather than left out.
     */
    private Map<String, String> buildParams() {

        Log.d(CancelOrderApi.class.getSimpleName(), "Order Cancellation API params");

        Map<String, String> params = new HashMap<>();
        String orderId = CashFreePrefs.getString("orderId");
        String appId = CashFreePrefs.getString("appId");
        String transactionId = CashFreePrefs.getString("transactionId");

        params.put("orderId", orderId);
        Log.d("CancelOrderApi","orderId"+orderId);
        params.put("appId", appId);
        Log.d("CancelOrderApi","appId"+appId);
        params.put("transactionId", transactionId);
        Log.d("CancelOrderApi","transactionId"+transactionId);

        return params;
    }

}
