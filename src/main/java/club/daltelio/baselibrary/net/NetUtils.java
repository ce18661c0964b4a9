/*
 * Network helpers and host URLs. hasNetworkConnection scans every network for a connected Wi-Fi or
 * mobile one, while getNetworkType classifies only the active network into an int code. appUrl is
 * set at class load from a stored host override, with the default host as fallback. isAppUrlValid
 * reads that override again to check that it still starts with the default host.
 */
package club.daltelio.baselibrary.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;

public class NetUtils {

    /**
     * A null context falls back to the application instance. On API 23+ without
     * ACCESS_NETWORK_STATE the method reports true without querying the system. Connected networks
     * of other types, such as ethernet, do not count.
     */
    public static boolean hasNetworkConnection(Context mContext) {
        Context mContext2;
        if (mContext == null) {
            mContext2 = BaseApplication.instance;
        } else {
            mContext2 = mContext;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContext2, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        NetworkInfo ni;
        ConnectivityManager connectivity = (ConnectivityManager) mContext2.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        ni = networkInfo[i];
                        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                            return true;
                        }
                        ni = networkInfo[i];
                        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                            return true;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public static String eventTrackUrl = "https://event-track.store.example/";
    public static String trackUrl = "https://track.store.example/";
    /**
     * Evaluated once when NetUtils is first loaded, so later changes to the stored host are not
     * picked up here. CookieHelper uses this value as the URL for every cookie it reads or writes.
     */
    public static String appUrl = PreferenceStorageUtils.getInstance().getChangeHost("https://app.store.example/");

    public static boolean isAppUrlValid() {
        final String url = PreferenceStorageUtils.getInstance().getChangeHost("https://app.store.example/");
        return url != null && url.startsWith("https://app.store.example");
    }

    /**
     * 网络连接类型
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_4G = 2;

    /**
     * 获取当前网络类型
     *
     * @return 网络类型（-1 异常, 1 wifi, 2 4g）
     */
    public static int getNetworkType(Context context) {
        // A network type other than mobile or Wi-Fi also leaves this at -1.
        int netType = -1;

        if (context == null) {
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return netType;
        }

        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = NETWORK_4G;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETWORK_WIFI;
        }

        return netType;
    }
}
