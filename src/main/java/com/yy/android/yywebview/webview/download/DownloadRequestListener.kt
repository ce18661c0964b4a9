/*
 * Callback that receives the details of a download the page requests.
 */
package com.yy.android.yywebview.webview.download

/**
 * 下载请求回调
 */
fun interface DownloadRequestListener {
    fun onDownloadRequest(params: DownloadRequestParams)
}
