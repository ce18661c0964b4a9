// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: the environment.
package lib.android.paypal.com.magnessdk;

public enum Environment {
    LIVE,
    SANDBOX
}
