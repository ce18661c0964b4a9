/*
 * Holds a source-only marker annotation; the class itself cannot be instantiated.
 */
package lib.android.paypal.com.magnessdk.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NetworkMarkers {
    private NetworkMarkers() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }
}
