// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: where RampConfigFetcher
// gets its URL and hands the fetched config.
package lib.android.paypal.com.magnessdk.network;

import android.content.Context;

public interface RampConfigListener {
    String getConfigUrl();

    void onConfigReceived(Context context, String config, String configName);
}
