/*
 * Performs one HTTPS GET against a URI set beforehand and sends the stored headers. It keeps the
 * response body and correlation-id header in fields for the getters. Callers set the URI and
 * headers, call sendGetRequest, then read the getters, which reflect the last request that reached
 * those assignments.
 */
package lib.android.paypal.com.magnessdk.network;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import lib.android.paypal.com.magnessdk.MagnesUtil;
import lib.android.paypal.com.magnessdk.logging.DebugLog;
import lib.android.paypal.com.magnessdk.network.httpclient.MagnesNetworking;

/*
    Used for GET calls.
 */
/*package*/ class UrlConnectionNetworking implements MagnesNetworking {
    private Map<String, String> headers;
    private String correlationId = null;
    private byte[] responseBody;
    private Uri uri;

    public UrlConnectionNetworking()
            throws Exception {
        // Obtaining the shared socket factory provider here lets an SSLException from it fail
        // construction; the returned value is not kept.
        createSslContext();
        headers = new HashMap<>();
    }

    @SuppressWarnings("NullAway")
    private SslSocketFactoryProvider createSslContext() throws SSLException {
        return SslSocketFactoryProvider.get();
    }

    @Override
    @SuppressWarnings("NullAway")
    public int sendGetRequest(byte[] theData) {
        HttpsURLConnection connection = null;
        BufferedInputStream bufferInputStream = null;

        try {
            // A URI that was never set, or one that is not https, fails here or at the cast below;
            // the exception is logged and -1 returned.
            URL url = new URL(uri.toString());

            connection = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 60000 ms, i.e. 60 seconds each for connecting and for reading.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setRequestMethod("GET");

            connection.setHostnameVerifier(HostnameVerifierProvider.getHostnameVerifier());

            // A null header key or value makes toString throw, which ends the request with -1.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
            }
            int responseCode = connection.getResponseCode();

            correlationId = connection.getHeaderField("correlation-id");


            // Only a 200 response has its body read; every other status leaves an empty body array
            // while still returning that status.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                bufferInputStream = new BufferedInputStream(connection.getInputStream());
                byte[] configData = new byte[1024];
                ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until -1; a 2500-byte body arrives as 1024, 1024 and
                // 452 bytes.
                int bytesRead = bufferInputStream.read(configData);
                while (bytesRead != -1) {
                    bufferOutputStream.write(configData, 0, bytesRead);
                    bytesRead = bufferInputStream.read(configData);
                }

                responseBody = bufferOutputStream.toByteArray();
            } else {
                responseBody = new byte[0];
            }

            return responseCode;
        } catch (Exception e) {
            DebugLog.logThrowable(this.getClass(), 3, e);
        } finally {
            MagnesUtil.closeQuietly(UrlConnectionNetworking.class, bufferInputStream);
            MagnesUtil.closeQuietly(UrlConnectionNetworking.class, null);
            // Disconnecting releases the connection whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return -1;
    }


    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @Override
    public byte[] getResponseBody() {
        return responseBody;
    }

    @Override
    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
