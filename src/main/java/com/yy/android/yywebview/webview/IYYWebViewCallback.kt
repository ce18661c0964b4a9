/*
 * Receives the page events that the web view's clients forward: load progress, title, page start
 * and finish, load errors, full-screen custom views and file chooser requests.
 */
package com.yy.android.yywebview.webview

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

interface IYYWebViewCallback {

  fun onProgressChanged(progress: Int)

  fun hideCustomView()

  fun showCustomView(
      view: View?,
      callback: WebChromeClient.CustomViewCallback?
  )

  /**
   * YYWebViewChromeClient ignores this Boolean and always reports true to WebView.
   */
  fun onShowFileChooser(
      filePathCallback: ValueCallback<Array<Uri>>?,
      fileChooserParams: WebChromeClient.FileChooserParams?
  ): Boolean

  fun onReceivedTitle(title: String?)

  fun onPageStarted(url: String?)

  fun onPageFinished(url: String?)

  fun onReceivedError(
      errorCode: Int,
      description: String?,
      failingUrl: String?
  )
}
