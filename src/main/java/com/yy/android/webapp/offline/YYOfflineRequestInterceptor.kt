package com.yy.android.webapp.offline

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.yy.android.webapp.YYWebApp
import com.yy.android.webapp.container.IYYWebAppContainer
import com.yy.android.webapp.offline.entity.YYUrlSeg
import com.yy.android.webapp.util.YYWAFileHelper
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.webapp.util.YYWAMimeTypeMap
import com.yy.android.yywebview.container.IYYWebViewContainer
import com.yy.android.yywebview.webview.IYYWebView
import com.yy.android.yywebview.webview.intercept.YYWebViewRequestInterceptor
import java.io.File
import java.net.URL

/**
 * This class is responsible for intercepte the web resource request, and load the request from local cache folder if needed.
 *
 */
class YYOfflineRequestInterceptor(
        private val container: IYYWebViewContainer,
        webview: IYYWebView
) : YYWebViewRequestInterceptor {

    companion object {}

    private var mimeTypeMap: YYWAMimeTypeMap? = null

    /**
     * Returning null lets the WebView load the request itself; any exception also ends in null.
     */
    override fun intercept(url: String?): WebResourceResponse? {
        return try {
            val start = System.currentTimeMillis()
            val seg = resolveVirtualUrl(url)
            val localResUrl = seg?.url
            if (localResUrl.isNullOrEmpty()) {
                YYWALogger.logInfo("URL: $url no need intercept, load directly")
                return null
            }

            // A non-file URL here is already the fallback address; a file URL is tried first, and
            // if it cannot be opened the virtual domain is swapped for the fallback.
            val resp = if (!localResUrl.startsWith("file://")) {
                buildFallbackResponse(url, localResUrl)
            } else {
                buildLocalResponse(url, seg) ?: run {
                    buildFallbackResponse(url, replaceVirtualDomain(url))
                }
            }

            YYWALogger.logInfo("shouldInterceptRequest, cost ${System.currentTimeMillis() - start} ms")
            resp
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun resolveVirtualUrl(url: String?): YYUrlSeg? {
        if (url.isNullOrEmpty()) {
            return null
        }

        // Special care main doc url and it's resource in container, cause it's params from container may not equal to
        //  head config which be used in the url.
        var finalUrl: String = url
        if (container is IYYWebAppContainer) {
            if (!TextUtils.isEmpty(container.launchParams?._miniAppId)) {
                if (!finalUrl.startsWith("https://") || !finalUrl.contains("virtual.host.example")) {
                    val miniAppId = container.launchParams?._miniAppId
                    val uri = Uri.parse(finalUrl)
                    val contHostAndPath = "${Uri.parse(container.launchParams?.url)?.host}${Uri.parse(container.launchParams?.url)?.path}"

                    YYWALogger.logInfo("Special care main doc, host+path = $contHostAndPath")
                    if (finalUrl.contains(contHostAndPath)) {
                        finalUrl = YYWebApp.buildAppUrl(miniAppId!!)
                        val path = uri.path
                        if (!TextUtils.isEmpty(path)) {
                            finalUrl += path
                        }
                        val query = uri.query
                        if (!TextUtils.isEmpty(query)) {
                            finalUrl += "?$query"
                        }
                    }
                }
            }
        }

        // Only virtual urls can be served from the offline cache.
        if (!finalUrl.startsWith("https://") || !finalUrl.contains("virtual.host.example")) {
            return null // not in the domain or scheme
        }

        // check whether we have dek info, if yes, try find if have a local url match fallback url.
        val iterator = YYWebApp.offlineManager.getManifestMap().iterator()
        // The first manifest, in iteration order, whose app URL prefixes the URL decides the
        // result.
        while (iterator.hasNext()) {
            val manifest = iterator.next()
            val miniAppId = manifest.key
            if (TextUtils.isEmpty(miniAppId)) continue

            val latestDekManifest = YYWebApp.offlineManager.getManifest(miniAppId)

            // The manifest is looked up again by key, and apps without a fallback URL are skipped,
            // so toLocalUrlSeg always gets a fallback.
            if (latestDekManifest == null || TextUtils.isEmpty(latestDekManifest.safeFallbackUrl) ) {
                continue
            }
            if (matchesDomain(miniAppId, finalUrl)) {
                return toLocalUrlSeg(miniAppId, finalUrl, latestDekManifest.safeFallbackUrl)
            }
        }

        return null
    }

    // Replace the virtual domain with the fallback url, used when the local file can't be loaded
    private fun replaceVirtualDomain(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return url
        }

        var retUrl: String = url
        // check whether we have dek info, if yes, try find if have a local url match.
        val iterator = YYWebApp.offlineManager.getManifestMap().iterator()
        var virtualDomain = ""
        var localDomain = ""
        var needReplaceDomain = false
        // Unlike resolveVirtualUrl, this uses the map value directly and does not skip an empty
        // fallback URL.
        while (iterator.hasNext()) {
            val manifest = iterator.next()
            val miniAppId = manifest.key
            val dekManifest = manifest.value
            if (TextUtils.isEmpty(miniAppId) || dekManifest == null) continue

            if (matchesDomain(miniAppId, retUrl)) {
                virtualDomain = YYWebApp.buildAppUrl(miniAppId)
                localDomain = dekManifest.safeFallbackUrl
                needReplaceDomain = true
                break
            }
        }
        if (needReplaceDomain) {
            // replace swaps every occurrence of the app URL, not only the leading one.
            retUrl = retUrl.replace(virtualDomain, localDomain)
        }

        return retUrl
    }

    private fun buildFallbackResponse(url: String?, localUrl: String?): WebResourceResponse? {
        try {
            val fallbackUrl = URL(localUrl)

            // The map is created on first use and reused by both response builders.
            if (mimeTypeMap == null) {
                mimeTypeMap = YYWAMimeTypeMap()
            }
            // The MIME type comes from the original request's extension, not the resolved URL; the
            // charset is always UTF-8.
            val mimeType = mimeTypeMap!!.getMimeType(MimeTypeMap.getFileExtensionFromUrl(url));

            YYWALogger.logInfo("buildLocalWebResourceResponse, fallbackUrl = $fallbackUrl mimeType = $mimeType")
            // openStream connects immediately, so an unreachable fallback surfaces here and
            // returns null.
            return WebResourceResponse(mimeType, "UTF-8", fallbackUrl.openStream())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // match whether the url starts with the app url of the given AppId
    internal fun matchesDomain(miniAppId: String, url: String): Boolean {
        return url.startsWith(YYWebApp.buildAppUrl(miniAppId))
    }

    private fun buildLocalResponse(url: String?, seg: YYUrlSeg?): WebResourceResponse? {
        var webResourceResponse: WebResourceResponse? = null
        try {
            // Only the part before the separator is opened; the query or fragment names no
            // part of the file.
            val localUrl = URL("${seg?.url}")
            if (mimeTypeMap == null) {
                mimeTypeMap = YYWAMimeTypeMap()
            }
            val mimeType = mimeTypeMap!!.getMimeType(MimeTypeMap.getFileExtensionFromUrl(url))

            YYWALogger.logInfo("buildLocalWebResourceResponse, localUrl = $localUrl mimeType = $mimeType")
            webResourceResponse = WebResourceResponse(mimeType, "UTF-8", localUrl.openStream())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return webResourceResponse
    }

    // The app url part of the virtual url is replaced by the local html folder of the app.
    // The local url is then split at the first '#' or '?', whichever comes first:
    /*
     url: part before the separator
     sep: ? # < default nil
     urlSeg: part after the separator, e.g. rid=123&module=456
     */
    // If the local file does not exist, the app url part is replaced by the fallback url instead.
    private fun toLocalUrlSeg(miniAppId: String, virtualUrl: String, fallbackUrl: String): YYUrlSeg {
        YYWALogger.logInfo("virtualUrlToLocalUrl, virtualUrl = $virtualUrl")
        // If the replacement fails, "N/A" names no real file, which sends the request to the
        // fallback below.
        val localUrl = try {
            virtualUrl.replace(YYWebApp.buildAppUrl(miniAppId), YYWAFileHelper.getIdDir(miniAppId).path)
        } catch (e: Exception) {
            e.printStackTrace()
            "N/A"
        }
        val indexSep = localUrl.indexOf("#")
        val indexDivider = localUrl.indexOf("?")
        var realIndexSep: Int; var realIndexDivider: Int

        realIndexSep = if (indexSep == -1) {
            // An absent separator counts as Int.MAX_VALUE so that the smaller index picks
            // whichever of '#' or '?' comes first.
            Int.MAX_VALUE
        } else {
            indexSep
        }
        realIndexDivider = if (indexDivider == -1) {
            Int.MAX_VALUE
        } else {
            indexDivider
        }

        val seg = YYUrlSeg()
        seg.url = localUrl

        // Example: "/x/index.html?rid=1#top" has '?' first, giving url "/x/index.html", sep "?"
        // and urlSeg "rid=1#top".
        if(!(realIndexSep == Int.MAX_VALUE && realIndexDivider == Int.MAX_VALUE)){
            if(realIndexSep < realIndexDivider){
                localUrl.split("#").run {
                    seg.url = this[0]
                    seg.sep = "#"
                    seg.urlSeg = this[1]
                }
            } else if(realIndexDivider < realIndexSep){
                localUrl.split("?").run {
                    seg.url = this[0]
                    seg.sep = "?"
                    seg.urlSeg = this[1]
                }
            }
        }

        // Check whether the local file exist, null means not downloaded or download failed then use fallback url.
        // Make sure file is made with content.
        val localFile = File(seg.url ?: "null")

        // An empty file is treated the same as one that was never downloaded.
        if (!localFile.exists() || localFile.length() <= 0) {
            val realFallbackUrl = try {
                virtualUrl.replace(YYWebApp.buildAppUrl(miniAppId), fallbackUrl)
            } catch (e: Exception) {
                e.printStackTrace()
                virtualUrl
            }
            YYWALogger.logWarning("virtualUrlToLocalUrl, local file not exist, localUrl = $localUrl, use fallbackUrl, fallbackUrl = $realFallbackUrl")
            seg.url = realFallbackUrl
            seg.urlSeg = ""
        }else{
            // file://xxxx
            seg.url = "file://${seg.url}"
            YYWALogger.logInfo("virtualUrlToLocalUrl, local file exist, localUrl = $localUrl")
        }

        return seg
    }
}
