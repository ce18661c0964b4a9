/*
 * Event handed to status callbacks, constructed with network-present and wifi-connected flags.
 */
package com.yy.android.library.kit.util.networkchange;

public class NetworkStatusEvent {

    public NetworkStatusEvent(boolean hasNetwork, boolean wifiConnected) {

    }
}
