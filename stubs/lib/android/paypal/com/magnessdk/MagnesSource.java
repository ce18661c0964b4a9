// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: who integrates Magnes,
// sent as its source version number.
package lib.android.paypal.com.magnessdk;

public enum MagnesSource {
    DEFAULT(10),
    BRAINTREE(11);

    private final int version;

    MagnesSource(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
