package club.daltelio.baselibrary.utils

import android.net.Uri
import club.daltelio.baselibrary.net.NetUtils

object AppLinkUtils {

    /**
     * An http(s) link to the app's own web host (the host of NetUtils.appUrl), whose path the
     * router may open as a native page.
     */
    fun isAppLinkHost(uri: Uri?): Boolean {
        val scheme = uri?.scheme ?: return false
        if (scheme != "http" && scheme != "https") return false
        val host = Uri.parse(NetUtils.appUrl).host
        return host != null && host.equals(uri.host, ignoreCase = true)
    }
}
