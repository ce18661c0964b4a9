// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: makes the networking
// for an HTTP method.
package lib.android.paypal.com.magnessdk.network.httpclient;

public interface MagnesNetworkingFactory {
    MagnesNetworking createNetworking(String httpMethod) throws Exception;
}
