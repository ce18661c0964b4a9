/*
 * Watches connectivity broadcasts and reports changes in mobile or wifi state through a status
 * callback. onReceive does not check at once: it posts networkCheckTask to the handler with a 1500
 * ms delay. checkPending stays true until that task runs, so a burst of broadcasts collapses into
 * one check. The check reads the current state from ConnectivityManager, using activity as the
 * Context. It compares that state with the last recorded flags and calls statusCallback only when
 * something differs.
 */
package com.yy.android.library.kit.util.networkchange;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.yy.android.library.kit.util.callback.ValueCallback;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Nullable
    private ValueCallback<NetworkStatusEvent> statusCallback;
    /**
     * Last observed states start false, so the first check that finds a connection reports a
     * change.
     */
    private boolean lastHasNetwork;
    private boolean lastWifiConnected;

    @Nullable
    private Activity activity;

    @Nullable
    private Handler handler;

    /**
     * Runs on the handler's thread after the delay posted by onReceive.
     */
    private final Runnable networkCheckTask = new Runnable() {
        @Override
        public void run() {
            checkNetworkChange();
        }
    };

    /**
     * True from posting the check until it runs; a second broadcast in that window schedules
     * nothing.
     */
    private boolean checkPending = false;

    private void checkNetworkChange() {
        if (activity == null) {
            return;
        }
        boolean networkConnected = isNetworkConnected();
        boolean wifiConnected = isWifiConnected();
        // Example: a switch from wifi to mobile keeps networkConnected true, but wifi goes from
        // true to false, so the callback still fires.
        if (lastHasNetwork != networkConnected || lastWifiConnected != wifiConnected) {
            Log.v("NetworkChangeReceiver", "receive network change, has network, gprs = " + isMobileConnected() + " wifi = " + wifiConnected);
            // Reads the field once into a local, so the null test and the call use the same
            // callback.
            ValueCallback<NetworkStatusEvent> statusCallback = this.statusCallback;
            if (statusCallback != null) {
                statusCallback.onResult(new NetworkStatusEvent(networkConnected, wifiConnected));
            }
        }
        // The state is recorded whether or not it changed, so the next check compares against the
        // latest reading.
        lastWifiConnected = wifiConnected;
        lastHasNetwork = networkConnected;
        checkPending = false;
    }

    /**
     * True when either the mobile or wifi NetworkInfo reports connected; any exception during the
     * lookup is swallowed and reported as false.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected());
        } catch (Exception e) {

        }
        return false;
    }

    private boolean isMobileConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return gprs != null && gprs.isConnected();
        } catch (Exception e) {

        }
        return false;
    }

    private boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi != null && wifi.isConnected();
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Requires a handler and no pending check; the 1500 ms delay lets rapid successive
            // broadcasts settle before state is read.
            if (handler != null && !checkPending) {
                handler.postDelayed(networkCheckTask, 1500);
                checkPending = true;
            }
        }

    }
}
