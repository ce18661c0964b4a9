package club.daltelio.baselibrary.statistic.utils

import android.text.TextUtils
import club.daltelio.baselibrary.view.IYYTrackView
import com.blankj.utilcode.util.Utils
import com.yy.android.yytracker.YYTracker

/**
 * Stat util
 */
object StatUtil {
    /**
     * 缓存网络状态
     */
    private var cachedNetwork: String? = null

    /**
     * 缓存的性别和国家编码
     */
    private var cachedGender: String? = null
    private var cachedCountryCode: String? = null

    /**
     * 缓存的用户信息
     */
    private var cachedUid: String? = null

    /**
     * 从页面获取页面id
     *
     * @param baseView 当前页面
     * @return pageId
     */
    @JvmStatic
    fun getPageIdOf(baseView: IYYTrackView): Int {
        return baseView.pageId
    }


    /**
     * 获取国家代码
     *
     * @return countryCode
     */
    fun getCountryCode(): String {
        // Only a non-empty cached value short-circuits. An empty result is queried again on the
        // next call.
        if (!TextUtils.isEmpty(cachedCountryCode)) {
            return cachedCountryCode!!
        } else {
            // A null extProxy gives null here, which leads to the fallback.
            val countryCode = YYTracker.instance.config().extProxy?.getProperty("country_code")
            cachedCountryCode = countryCode
            // The fallback "in" is returned but not cached.
            return if (!TextUtils.isEmpty(cachedCountryCode)) {
                cachedCountryCode!!
            } else {
                "in"
            }
        }
    }

    /**
     * 获取性别
     *
     * @return gender
     */
    fun getGender(): String {
        if (!TextUtils.isEmpty(cachedGender)) {
            return cachedGender!!
        } else {
            val gender = YYTracker.instance.config().extProxy?.getProperty("gender")
            cachedGender = gender
            // As with the country code, the fallback "M" is not cached.
            return if (!TextUtils.isEmpty(cachedGender)) {
                cachedGender!!
            } else {
                "M"
            }
        }
    }


    /**
     * Gets uid
     *
     * 获取用户ID标识，为空时返回"0"
     *
     * @return r_uid
     *
     */
    fun getUid(): String {

        if (!TextUtils.isEmpty(cachedUid)) {
            return cachedUid!!
        }
        var uid = YYTracker.instance.config().extProxy?.getProperty("r_uid")

        // Unlike the other getters, the "0" fallback is cached. Later calls return "0" without
        // querying again until setUid is called.
        cachedUid = if (!TextUtils.isEmpty(uid)) uid!! else "0"

        return cachedUid!!

    }

    /**
     * Sets network
     * 可以由外部设置网络的状态
     *
     * @param network network
     * @return Unit
     */
    fun setNetwork(network: String) {
        // Empty values are ignored, so these setters can never clear a cached value.
        if (!TextUtils.isEmpty(network)) {
            this.cachedNetwork = network
        }
    }


    /**
     * Sets uid
     * 可以由外部设置用户id
     *
     * @param uid UID
     * @return Unit
     */
    fun setUid(uid: String) {
        if (!TextUtils.isEmpty(uid)) {
            this.cachedUid = uid
        }
    }


    /**
     * Sets coutry code
     *
     * @param countryCode 国家代码
     * @return Unit
     */
    fun setCountryCode(countryCode: String) {
        if (!TextUtils.isEmpty(countryCode)) {
            cachedCountryCode = countryCode
        }
    }


    /**
     * Gets network type
     *
     * @return String
     */
    fun getNetworkType(): String {
        // Queried only while nothing is cached. After that, the value changes only through
        // setNetwork.
        if (TextUtils.isEmpty(this.cachedNetwork)) {
            cachedNetwork = NetworkTypeUtil.getNetworkType(Utils.getApp())
        }
        return cachedNetwork!!
    }


    /**
     * 从统计库获取设备ID
     */
    fun getTrackerDeviceId(): String {
        return YYTracker.instance.config().extProxy?.appVersion ?: ""
    }
    

    /**
     * 获取sessionId
     *
     * @return session id
     */
    fun getTrackerSessionId(): String {
        return YYTracker.instance.config().extProxy?.getChannel() ?: ""
    }
    

    /**
     * 获取当前时间（启动app、进页面、点击、曝光等）
     */
    fun getCurrentTime() = System.currentTimeMillis()
    
}
