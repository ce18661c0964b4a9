/*
 * Forwards a WebView's page progress, title, full-screen custom view and file-chooser events to an
 * IYYWebViewCallback, and its console and prompt events to the IYYWebView, logging each one
 * through MXWebViewLogger. Geolocation requests are answered by a dialog built on the host context
 * that IYYWebView supplies. The class holds no state of its own beyond these two collaborators.
 */
package com.yy.android.yywebview.webview

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.yy.android.yywebview.R
import com.yy.android.yywebview.util.MXWebViewLogger
import java.util.Arrays

internal class YYWebViewChromeClient(
  private val webViewCallback: IYYWebViewCallback,
  private val webView: IYYWebView) : WebChromeClient() {

  override fun onProgressChanged(view: WebView?, newProgress: Int) {
    MXWebViewLogger.verbose("onProgressChanged， progress = $newProgress")
    webViewCallback.onProgressChanged(newProgress)
  }

  override fun onHideCustomView() {
    MXWebViewLogger.debug("onHideCustomView")
    webViewCallback.hideCustomView()
  }

  override fun onShowCustomView(view: View?, customViewCallback: CustomViewCallback?) {
    MXWebViewLogger.debug("onShowCustomView")
    webViewCallback.showCustomView(view, customViewCallback)
  }

  override fun onReceivedTitle(view: WebView?, title: String?) {
    MXWebViewLogger.verbose("onReceivedTitle， title = $title")
    webViewCallback.onReceivedTitle(title)
  }

  override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
    if (consoleMessage != null) {
      val level = consoleMessage.messageLevel()
      // Levels map to numbers as TIP 0, LOG 1, DEBUG 3, WARNING 4, ERROR 5, so 2 is never
      // produced. The when covers every MessageLevel value, so it needs no else branch.
      webView.onConsoleMessage(when (level) {
        MessageLevel.TIP -> 0
        MessageLevel.LOG -> 1
        MessageLevel.DEBUG -> 3
        MessageLevel.WARNING -> 4
        MessageLevel.ERROR -> 5
      }, consoleMessage.message())

      // The prefixed string is built only when logging is on.
      if (MXWebViewLogger.isEnabled()) {
        val message = "[javascript console] " + consoleMessage.message()
        when (level) {
          MessageLevel.TIP -> MXWebViewLogger.verbose(message)
          MessageLevel.LOG -> MXWebViewLogger.info(message)
          MessageLevel.DEBUG -> MXWebViewLogger.debug(message)
          MessageLevel.WARNING -> MXWebViewLogger.warn(message)
          MessageLevel.ERROR -> MXWebViewLogger.error(message)
        }
      }
    }
    // Returning true marks the message as handled, so WebView does not log it again itself.
    return true
  }

  override fun onShowFileChooser(
    view: WebView?,
    filePathCallback: ValueCallback<Array<Uri>>?,
    fileChooserParams: WebChromeClient.FileChooserParams?
  ): Boolean {
    MXWebViewLogger.debug(
      "onShowFileChooser, title = ${fileChooserParams?.title} filenameHint = ${fileChooserParams
        ?.filenameHint} isCaptureEnabled = ${fileChooserParams?.isCaptureEnabled} mode = " +
        "${fileChooserParams?.mode} title = ${fileChooserParams?.title} acceptTypes = ${Arrays
          .toString(fileChooserParams?.acceptTypes)}")
    webViewCallback.onShowFileChooser(filePathCallback, fileChooserParams)
    // Returning true tells WebView the chooser is handled here, so the callback side must deliver
    // a result through filePathCallback.
    return true
  }

  override fun onGeolocationPermissionsShowPrompt(
    origin: String?,
    callback: GeolocationPermissions.Callback?
  ) {
    MXWebViewLogger.debug("onGeolocationPermissionsShowPrompt, origin = $origin")
    // With no host context the method returns without showing a dialog or answering the callback.
    val context = webView.getHostContext() ?: return
    // Every answer passes false for retain, so the choice is not remembered. Dismissing the dialog
    // counts as a denial.
    AlertDialog.Builder(context).setMessage(context.getString(R.string.x_webview_location_desc, origin))
      .setPositiveButton(R.string.x_webview_sure) { _, _ -> callback?.invoke(origin, true, false) }
      .setNegativeButton(R.string.x_webview_cancel) { _, _ -> callback?.invoke(origin, false, false) }
      .setOnCancelListener { callback?.invoke(origin, false, false) }
      .show()
  }

  override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?,
      result: JsPromptResult?): Boolean {
    // The prompt is handed on and then confirmed with no value, so no dialog appears and the
    // page's script continues.
    webView.onJsPrompt(url, message, defaultValue)

    if (MXWebViewLogger.isEnabled()) {
      var msg = message;
      msg = "[javascript prompt] $msg"
      MXWebViewLogger.debug(msg)
    }
    result?.confirm()
    return true
  }
}
