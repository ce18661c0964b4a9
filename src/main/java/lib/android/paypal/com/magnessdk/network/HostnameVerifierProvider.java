/*
 * Hands out the JVM-wide default hostname verifier that HttpsURLConnection applies to HTTPS
 * connections.
 */
package lib.android.paypal.com.magnessdk.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class HostnameVerifierProvider {

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
