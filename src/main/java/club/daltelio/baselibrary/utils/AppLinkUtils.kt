/*
 * Checks the scheme first, then the host against NetUtils.appUrl and two fixed suffixes; a null
 * uri, scheme or host returns false.
 */
package club.daltelio.baselibrary.utils

import android.net.Uri
import club.daltelio.baselibrary.net.NetUtils

object AppLinkUtils {

    /**
     * An http(s) link to one of the app's own web hosts: the host of NetUtils.appUrl, or a host
     * under shop-alpha.example / shop-beta.example (the hosts UriUtils rebuilds web links for).
     */
    fun isAppLinkHost(uri: Uri?): Boolean {
        val scheme = uri?.scheme ?: return false
        val host = uri.host ?: return false
        if (scheme != "http" && scheme != "https") return false
        // The appUrl comparison ignores case but the suffix checks do not. A suffix needs its
        // leading dot, so the bare suffix domain itself does not match.
        return host.equals(Uri.parse(NetUtils.appUrl).host, ignoreCase = true) ||
                host.endsWith(".shop-alpha.example") || host.endsWith(".shop-beta.example")
    }
}
