// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: one HTTP exchange.
// Each implementation sends one method; the other answers -1, the failure code of the callers.
package lib.android.paypal.com.magnessdk.network.httpclient;

import android.net.Uri;

import java.util.Map;

public interface MagnesNetworking {
    default int post(byte[] data) {
        return -1;
    }

    default int sendGetRequest(byte[] data) {
        return -1;
    }

    void setHeaders(Map<String, String> headers);

    String getCorrelationId();

    byte[] getResponseBody();

    void setUri(Uri uri);
}
