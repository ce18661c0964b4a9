/*
 * Reports the device's current connection as a label ("Wifi", "2G", "3G", "4G" or "Unknown") and
 * whether it is connected, reading ConnectivityManager's active network, and checks whether a
 * URL's host belongs to one domain. Both network queries first go through
 * hasNetworkStatePermission. Without that permission getNetworkType answers "Unknown" while
 * isNetworkConnected answers true. isWifiConnected is built on getNetworkType's label.
 */
package club.daltelio.baselibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;

public class NetWorkUtils {

    public static String getNetworkType(Context context) {
        // "Unknown" is returned when permission is missing, when no active connected network
        // exists, when the network is neither WIFI nor MOBILE, when the mobile subtype matches no
        // case, or when any exception is thrown.
        final String TYPE_UNKNOWN = "Unknown";
        if (!hasNetworkStatePermission(context)) {
            return TYPE_UNKNOWN;
        }
        String type = TYPE_UNKNOWN;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    String typeName = networkInfo.getTypeName();
                    // Type names are compared ignoring case, so "wifi" or "Mobile" also match.
                    if ("WIFI".equalsIgnoreCase(typeName)) {
                        type = "Wifi";
                    } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                        // The mobile subtype is mapped to a generation label; any subtype outside
                        // the listed cases falls to default and leaves type as "Unknown".
                        int networkType = networkInfo.getSubtype();
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_LTE:

                                type = "4G";
                                break;

                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:

                                type = "2G";
                                break;

                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:

                                type = "3G";
                                break;
                            default:
                                break;
                        }

                    }
                }
            }

            return type;
        } catch (Exception e) {
            // Failures are logged and reported rather than thrown, so callers always receive a
            // label.
            ActionLog.INSTANCE.log("NetWorkUtils", e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
            return TYPE_UNKNOWN;
        }
    }

    public static boolean isAppHostUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            Uri parse = Uri.parse(url);
            String host = parse.getHost();
            // For a URL with no host, such as a relative path, getHost returns null, and the
            // resulting exception is caught below to give false. Locale.ROOT keeps lowercasing
            // independent of the device language.
            String lowerHost = host.toLowerCase(java.util.Locale.ROOT);
            // Matches the domain itself or any subdomain: "m.shop.example" passes, while
            // "myshop.example" fails because the suffix check requires the leading dot.
            if (lowerHost.equals("shop.example") || lowerHost.endsWith(".shop.example")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ActionLog.INSTANCE.log("NetWorkUtils", e.getMessage());
            return false;
        }
    }

    private static boolean hasNetworkStatePermission(Context context) {
        // Before Android M permissions are granted at install time, so the runtime check is
        // skipped there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkConnected(Context context) {
        // Starts as true so that, without ACCESS_NETWORK_STATE permission, the method reports
        // connected.
        boolean isConnected = true;
        if (hasNetworkStatePermission(context)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Connected only when an active network exists and it reports isConnected.
            isConnected = (networkInfo == null || !networkInfo.isConnected()) ? false : true;
        }
        return isConnected;
    }

    public static boolean isWifiConnected(Context context) {
        // True only when getNetworkType returns its "Wifi" label, so it inherits that method's
        // handling: missing permission or any failure gives false.
        return getNetworkType(context) == "Wifi";
    }
}
