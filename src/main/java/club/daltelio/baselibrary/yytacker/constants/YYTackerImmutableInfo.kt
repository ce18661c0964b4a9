/*
 * Holds device, app and session values for tracking payloads, most of them read once when the
 * object is first accessed. Coordinates come from the tracker's ext proxy "coordinate" property,
 * which is split on commas into latitude, then longitude. Any missing part or exception gives an
 * empty string. The remaining getters read the proxy on each call and return null when there is no
 * ext proxy.
 */
package club.daltelio.baselibrary.yytacker.constants

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.yy.android.yytracker.YYTracker
import java.util.UUID

object YYTackerImmutableInfo {
    val protocolVersion = "1"

    //操作系统类型及版本
    val osVersion = "Android_${Build.VERSION.RELEASE}"

    //app版本
    val appVersion = "Android_${AppUtils.getAppVersionName()}"

    //设备型号
    val deviceModel = Build.MODEL

    //平台代码
    val platformCode = "8"

    //屏幕宽度
    val screenWidth = ScreenUtils.getScreenWidth()
    //屏幕高度
    val screenHeight = ScreenUtils.getScreenHeight()

    val libraryVersion = "v1.0"

    //session id
    var sessionId: UUID = UUID.randomUUID()

    //纬度
    val latitude: String = parseLatitude()

    // 经度
    val longitude: String = parseLongitude()

    private fun fetchCoordinate(): String {
        // Gives an empty string when there is no extProxy or the property is unset.
        return YYTracker.instance.config().extProxy?.getProperty("coordinate") ?: ""
    }

    /**
     * For example, "31.2,121.5" gives "31.2", and an empty coordinate gives "". Any exception
     * thrown while reading the proxy also yields "".
     */
    fun parseLatitude(): String {
        return try {
            val coordinate = fetchCoordinate()
            return if (TextUtils.isEmpty(coordinate)) "" else {
                val split = coordinate.split(",")
                if (split.isEmpty()) "" else {
                    split[0]
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun parseLongitude(): String {
        return try {
            val coordinate = fetchCoordinate()
            return if (TextUtils.isEmpty(coordinate)) {
                ""
            } else {
                val split = coordinate.split(",")
                val size = split.size
                // A value with no comma splits into one part, so the longitude is empty.
                if (size <= 1) "" else {
                    split[1]
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun getGoogleAdsId() = YYTracker.instance.config().extProxy?.getProperty("google_ads_id")

    fun getAdjustAdid() = YYTracker.instance.config().extProxy?.getProperty("adjust_adid")

    fun getAfUserId() = YYTracker.instance.config().extProxy?.getProperty("afUserId")

    fun getUtmSource() = YYTracker.instance.config().extProxy?.getProperty("utm_source")

    /**
     * Returns the proxy's appVersion property, or null when there is no ext proxy.
     */
    fun getProxyDeviceId() = YYTracker.instance.config().extProxy?.appVersion

}
