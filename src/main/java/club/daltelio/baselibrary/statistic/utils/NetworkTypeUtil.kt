/*
 * Classifies the active connection in three steps: none when there is no connected active network,
 * wifi by connection type, and otherwise by the mobile subtype through the when below.
 */
package club.daltelio.baselibrary.statistic.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * The network type reported with stat events: "wifi", "2g", "3g", "4g", "5g", "mobile" or "none".
 */
object NetworkTypeUtil {

    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // A missing ConnectivityManager gives a null info through the safe calls, which also
        // reports none.
        if (info == null || !info.isConnected) {
            return "none"
        }
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return "wifi"
        }
        // Any connected non-Wi-Fi network whose subtype is in none of these lists, including
        // subtypes unknown to this code, reports mobile.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            else -> "mobile"
        }
    }
}
