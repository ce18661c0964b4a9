/*
 * Chrome client for the app's web views. It hands new-window requests to an external opener and
 * flushes the JavaScript bridge's queued startup messages once loading passes 75 percent. The
 * remaining overrides only defer to the platform defaults.
 */
package club.daltelio.ui.web;

import android.net.Uri;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import club.daltelio.utils.UriUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class FFWebChromeClient extends WebChromeClient {
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Gives the page a throwaway WebView whose client never loads anything itself: every URL
        // it would navigate to is passed to UriUtils.openUrl and reported as handled.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UriUtils.openUrl(view.getContext(), url);
                return true;
            }
        });
        // The platform expects the new view to be placed in the transport carried by resultMsg and
        // the message to be sent back. Returning true tells it that a window was supplied.
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
        webViewTransport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // For example, progress 80 triggers the flush and 75 does not.
        if (newProgress > 75) {
            // 进入75%的区间，确保js bridge初始化所有js对象
            if (view instanceof BridgeWebView) {
                BridgeWebView bridgeWebView = (BridgeWebView) view;
                // Startup messages are dispatched once, then the queue is set to null so later
                // progress callbacks above 75 skip this block.
                if (bridgeWebView.getStartupMessage() != null) {
                    for (com.github.lzyzsd.jsbridge.Message m : bridgeWebView.getStartupMessage()) {
                        bridgeWebView.dispatchMessage(m);
                    }
                    bridgeWebView.setStartupMessage(null);
                }
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
