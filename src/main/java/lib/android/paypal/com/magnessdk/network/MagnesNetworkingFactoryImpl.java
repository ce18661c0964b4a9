/*
 * Chooses a networking implementation by HTTP method name: "GET" gets the URL-connection client,
 * while "POST" and every other name get the HTTPS client. A null method throws
 * NullPointerException from the string switch.
 */
package lib.android.paypal.com.magnessdk.network;

import lib.android.paypal.com.magnessdk.network.httpclient.MagnesNetworking;
import lib.android.paypal.com.magnessdk.network.httpclient.MagnesNetworkingFactory;

public final class MagnesNetworkingFactoryImpl implements MagnesNetworkingFactory {

    @Override
    public MagnesNetworking createNetworking(String httpMethod) throws Exception {

        switch (httpMethod) {
            case "GET":
                return new UrlConnectionNetworking();
            case "POST":
                return new HttpsNetworking();
            default:
                return new HttpsNetworking();
        }
    }
}
