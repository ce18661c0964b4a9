/*
 * On each broadcast it receives, reads the current network type, stores it on the statistics
 * singleton, then has the cookie helper sync its network type from the same context.
 */
package club.daltelio.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.statistic.utils.StatUtil;
import club.daltelio.baselibrary.utils.NetWorkUtils;

/**
 * 网络状态变化监听广播
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String networkState = NetWorkUtils.getNetworkType(context);
        StatUtil.INSTANCE.setNetwork(networkState);
        CookieHelper.syncNetworkType(context);
    }
}
