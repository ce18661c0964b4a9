/*
 * Holds the URL, disposition and MIME type of a download request.
 */
package com.yy.android.yywebview.webview.download

class DownloadRequestParams (
    val url: String?,
    userAgent: String?,
    val contentDisposition: String?,
    val mimetype: String?,
    contentLength: Long
)
