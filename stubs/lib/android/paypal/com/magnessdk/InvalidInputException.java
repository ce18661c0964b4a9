// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: a rejected setting.
package lib.android.paypal.com.magnessdk;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message) {
        super(message);
    }
}
