/*
 * Fetches a configuration with a GET request to the listener's URL, hands the response text to the
 * listener, and reports progress to a Handler using the message codes noted in fetchConfig. When
 * enqueued it runs on a pool thread and reports back only through messages to the handler.
 */
package lib.android.paypal.com.magnessdk.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import lib.android.paypal.com.magnessdk.MagnesSettings;
import lib.android.paypal.com.magnessdk.network.httpclient.MagnesNetworking;

public final class RampConfigFetcher extends PoolTask {

    private MagnesSettings settings;
    private RampConfigListener callback;
    private MagnesNetworkingFactoryImpl factory;
    private Handler handler;

    public RampConfigFetcher(RampConfigListener configListener, MagnesSettings settings, Handler handler) {
        this.handler = handler;
        this.callback = configListener;
        this.settings = settings;
        // A factory supplied in settings takes precedence over the default one.
        if (settings.getNetworkingFactory() == null) {
            this.factory = new MagnesNetworkingFactoryImpl();
        } else {
            this.factory = settings.getNetworkingFactory();
        }

    }

    @Override
    public void run() {
        // With no handler, run skips the fetch entirely; the later null checks only matter when
        // fetchConfig is called directly.
        if (this.handler == null) {
            return;
        }
        this.fetchConfig();
    }

    public void fetchConfig() {
        try {
            MagnesNetworking networking = factory.createNetworking("GET");
            networking.setUri(Uri.parse(this.callback.getConfigUrl()));
            // message codes: 50 = request started, 51 = failed, 52 = config received
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 50, callback));
            }
            int result = networking.sendGetRequest(null);

            // Decoded as UTF-8 for every status, so failures carry the body text in the 51
            // message.
            String output = new String(networking.getResponseBody(), "UTF-8");
            if (result == 200) {
                this.callback.onConfigReceived(this.settings.getContext(), output,
                        "RAMP_CONFIG");
                if (handler == null) {
                    return;
                }
                handler.sendMessage(Message.obtain(handler, 52, output));
            } else {
                if (handler == null) {
                    return;
                }
                // For example, a 404 with body "x" sends the string "404 : x".
                handler.sendMessage(Message.obtain(handler, 51,
                        result + " : " + output));
            }
        } catch (Exception e) {
            // Exceptions from creating the request, parsing the URL or decoding the body also end
            // as code 51, carrying the exception itself.
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 51, e));
            }
        }
    }
}
