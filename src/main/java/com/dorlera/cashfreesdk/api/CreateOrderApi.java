/*
 * Submits a payment order to the gateway as a form POST whose fields are all read from
 * CashFreePrefs. The endpoint path depends on the payment method and on whether url is "TEST".
 * PhonePe orders get extra fields. Unlike the cancel and verify calls, this request carries no
 * Authorization header and is never retried. The PaymentMethod enum declared here also selects the
 * endpoints used by CancelOrderApi and VerifyOrderApi.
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

public class CreateOrderApi extends BaseUrlResolver {

    /**
     * Gates createOrder. The static initializer sets it to true.
     */
    private static boolean enabled;

    static {
        enabled = true;
    }

    /**
     * Drives the choice of endpoint path in all three API classes and decides which extra form
     * fields are sent.
     */
    public enum PaymentMethod {
        UPI,
        GPAY,
        PHONE_PE,
        AMAZON,
    }

    /**
     * For PHONE_PE and AMAZON, the "TEST" prefix has no trailing slash because their paths start
     * with "/". For example, TEST with PHONE_PE gives "billpay/phonepepayment/processpayment". For
     * UPI and GPAY, the prefix carries the slash, so TEST gives
     * "billpay/checkout/post/upi-submit".
     */
    private String buildPath(String url, PaymentMethod paymentMethod) {
        String destination;

        switch (paymentMethod) {
            case AMAZON:
                destination = (url.equals("TEST") ? "billpay" : "") + "/amazonpayment/processpayment";
                break;
            case PHONE_PE:
                destination = (url.equals("TEST") ? "billpay" : "") + "/phonepepayment/processpayment";
                break;
            // Listing default ahead of UPI and GPAY still falls into the same assignment, so any
            // unlisted method uses the UPI checkout path.
            default:
            case UPI:
            case GPAY:
                destination = (url.equals("TEST") ? "billpay/" : "") + "checkout/post/upi-submit";
        }
        return destination;
    }

    /**
     * Does nothing when enabled is false. Otherwise it queues one POST on a fresh RequestQueue and
     * returns before any response arrives.
     */
    public void createOrder(
            final Context context,
            final String url,
            final PaymentMethod paymentMethod,
            Response.Listener<String> successResponse,
            Response.ErrorListener errorListener
    ) {
        if (enabled) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);

            final String requestUrl = resolveBaseUrl(url) + buildPath(url, paymentMethod);

            Request<String> request = new StringRequest(Request.Method.POST, requestUrl, successResponse, errorListener) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it encodes the body, so the prefs are read at that
                    // moment and not when createOrder is called.
                    return buildParams(context, paymentMethod);
                }
            };
            try {
                // Building the body here runs buildParams once early, just to log its length.
                Log.i(CreateOrderApi.class.getSimpleName(), "Request body length: " + request.getBody().length);
            } catch (AuthFailureError authFailureError) {
                //  ignore
            }
            requestQueue.getCache().remove(requestUrl);
            request.setShouldCache(false);
            // A zero retry count means a timed-out order submission is not sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * getString never returns null, because getOrDefault replaces a null or blank value with "".
     * That is why the isEmpty checks below are safe, and why the always-sent fields go out as ""
     * when unset.
     */
    private Map<String, String> buildParams(Context context, PaymentMethod paymentMethod) {

        Log.d(CreateOrderApi.class.getSimpleName(), "Order Creation params ");

        String paymentMode = CashFreePrefs.getString("paymentMode");
        String orderId = CashFreePrefs.getString("orderId");
        String orderCurrency = CashFreePrefs.getString("orderCurrency");
        String paymentModes = CashFreePrefs.getString("paymentModes");
        String source = CashFreePrefs.getString("source");
        String orderNote = CashFreePrefs.getString("orderNote");
        String appId = CashFreePrefs.getString("appId");
        String customerName = CashFreePrefs.getString("customerName");
        String customerEmail = CashFreePrefs.getString("customerEmail");
        String customerPhone = CashFreePrefs.getString("customerPhone");
        String tokenData = CashFreePrefs.getString("tokenData");
        String orderAmount = CashFreePrefs.getString("orderAmount");
        String notifyUrl = CashFreePrefs.getString("notifyUrl");

        Map<String, String> params = new HashMap<>();

        // paymentMode is left out entirely when empty instead of being sent as an empty field.
        if (!paymentMode.isEmpty()) {
            params.put("paymentMode", paymentMode);

            Log.d("paymentMode", paymentMode);
        }

        // phonePeVersionCode is always added for PhonePe, even when empty, while tags is added
        // only when non-blank.
        if (paymentMethod == PaymentMethod.PHONE_PE) {
            params.put("phonePeVersionCode", CashFreePrefs.getString("phonePeVersionCode"));

            Log.d("phonePeVersionCode", CashFreePrefs.getString("phonePeVersionCode"));

            if(!CashFreePrefs.getString("tags").isEmpty()) {
                params.put("tags", CashFreePrefs.getString("tags"));
                Log.d("tags", CashFreePrefs.getString("tags"));
            }
        }

        params.put("orderId", orderId);
        params.put("orderCurrency", orderCurrency);
        params.put("source", source);
        params.put("paymentModes", paymentModes);
        params.put("orderNote", orderNote);
        params.put("appId", appId);
        params.put("tokenData", tokenData);
        params.put("customerName", customerName);
        params.put("customerEmail", customerEmail);
        params.put("customerPhone", customerPhone);
        params.put("orderAmount", orderAmount);
        params.put("notifyUrl", notifyUrl);

        Log.d("orderId", orderId);
        Log.d("orderCurrency", orderCurrency);
        Log.d("source", source);
        Log.d("paymentModes", paymentModes);
        Log.d("orderNote", orderNote);
        Log.d("appId", appId);

        Log.d("orderAmount", orderAmount);
        Log.d("notifyUrl", notifyUrl);

        return params;
    }
}
