/*
 * Sends a byte body as an HTTPS POST to a previously set URI, then keeps the response body and the
 * correlation-id header for later getters. Callers set the URI, and optionally headers, before
 * post, and read getResponseBody and getCorrelationId afterwards. Each post overwrites these
 * fields. The socket factory is built once per instance and reused for every request.
 */
package lib.android.paypal.com.magnessdk.network;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import lib.android.paypal.com.magnessdk.MagnesUtil;
import lib.android.paypal.com.magnessdk.logging.DebugLog;
import lib.android.paypal.com.magnessdk.network.httpclient.MagnesNetworking;

class HttpsNetworking implements MagnesNetworking {

    private byte[] responseBody;
    private Uri uri;
    private String correlationId;
    private final SslSocketFactoryProvider sslSocketFactory;
    private Map<String, String> headers;

    /**
     * Construction fails with any exception from createSslSocketFactory. Headers start empty, so a
     * post without setHeaders sends only the connection's defaults.
     */
    public HttpsNetworking() throws Exception {
        this.correlationId = null;
        this.sslSocketFactory = this.createSslSocketFactory();
        this.headers = new HashMap<>();
    }

    private SslSocketFactoryProvider createSslSocketFactory() throws SSLException {
        return SslSocketFactoryProvider.create();
    }

    @Override
    public int post(byte[] output) {
        java.net.URL url = null;
        OutputStream outputStream = null;
        HttpsURLConnection connection = null;
        int responseCode = -1;
        BufferedInputStream in = null;

        try {
            url = new URL(this.uri.toString());
            connection = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 60000 ms, so a stalled server can block this call for up to a
            // minute per phase.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setHostnameVerifier(HostnameVerifierProvider.getHostnameVerifier());
            connection.setRequestMethod("POST");
            connection.setSSLSocketFactory(this.sslSocketFactory);
            connection.setDoOutput(true);
            // Declares the body length up front so the body streams without buffering; writing a
            // different number of bytes than output.length makes the request fail.
            connection.setFixedLengthStreamingMode(output.length);

            for (Map.Entry header : this.headers.entrySet()) {
                connection.setRequestProperty(header.getKey().toString(),
                        header.getValue().toString());
            }
            outputStream = connection.getOutputStream();
            outputStream.write(output);
            outputStream.flush();
            responseCode = connection.getResponseCode();
            // Read before the status check, so the correlation id is kept for error responses too.
            this.correlationId = connection.getHeaderField("correlation-id");
            // Only a 200 body is read; any other code stores an empty array rather than leaving a
            // previous request's body.
            if (responseCode == 200) {
                //pull response
                in = new BufferedInputStream(connection.getInputStream());
                byte[] contents = new byte[1024];
                int bytesRead = 0;
                ByteArrayOutputStream byteArrays = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until end of stream; a 2500-byte body typically
                // arrives as 1024, 1024 and 452 bytes.
                while ((bytesRead = in.read(contents)) != -1) {
                    byteArrays.write(contents, 0, bytesRead);
                }
                output = byteArrays.toByteArray();
                this.responseBody = output;
            } else {
                this.responseBody = new byte[0];
            }
        } catch (Exception e) {
            DebugLog.logThrowable(this.getClass(), Log.DEBUG, e);
            // Any failure, from URL parsing to reading the body, is reported as -1 instead of
            // being thrown, and leaves responseBody as it was.
            responseCode = -1;
        } finally {
            MagnesUtil.closeQuietly(HttpsNetworking.class, in);
            MagnesUtil.closeQuietly(HttpsNetworking.class, outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseCode;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Stores the caller's map itself, so later changes to it show up in the next post.
        this.headers = headers;
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @Override
    public byte[] getResponseBody() {
        return this.responseBody;
    }

    @Override
    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
