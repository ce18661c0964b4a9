/*
 * Supplies the tracking library with the values it asks for: properties come from cookie lookup by
 * key, the version values from the client ID and privacy-acceptance storage, and the channel from
 * the client ID.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.user.ClientID
import club.daltelio.baselibrary.utils.PreferenceStorageUtils

import com.yy.android.yytracker.ExtProxy

class IxreraExtProxy : ExtProxy {
    override fun getProperty(key: String): String? {
        return CookieHelper.getCookie2(key)
    }

    override val appVersion: String
        get() = ClientID.getDid()

    override fun getChannel(): String {
        return ClientID.getCid()
    }

    override val versionCode: Int
        get() = PreferenceStorageUtils.getInstance().acceptPrivacy
}
