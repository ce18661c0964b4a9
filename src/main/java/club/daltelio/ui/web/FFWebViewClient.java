/*
 * Web view client that serves the JavaScript bridge script from the app's assets instead of the
 * network. It logs page start, finish and errors, and gives in-page navigations to the bridge's
 * base handling first and the app router second. It also tracks whether a page is loading and when
 * it started, so that showSlowLoadToast can warn once about a slow load. Every error callback
 * clears the loading flag.
 */
package club.daltelio.ui.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.baselibrary.utils.ToastUtils;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class FFWebViewClient extends BridgeWebViewClient {
    private final Context context;
    /**
     * Start time of the current load in milliseconds, or 0 after an error reset; 0 disables the
     * slow-load toast.
     */
    private long pageStartTime;
    /**
     * True from onPageStarted until the page finishes, an error arrives or the slow-load toast has
     * been shown.
     */
    private boolean pageLoading;

    public FFWebViewClient(Context context, FFWebView bridgeWebView) {
        super(bridgeWebView);
        this.context = context;
    }

    /**
     * Returns the asset-backed response when the URL ends with the bridge script name, and
     * otherwise null so the caller falls back to the default. Any failure is logged and also
     * yields null.
     */
    private WebResourceResponse interceptJsBridge(String url) {
        WebResourceResponse response = null;
        try {
            //拦截JSBridge源文件，改成加载本地配置文件
            if (url.endsWith("android_webviewjavascriptbridge.js")) {
                response = loadJsBridgeResponse();
                if (response != null) {
                    return response;
                }
            }

        } catch (Exception e) {
            ActionLog.INSTANCE.logError("webview_intercept", e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    @Nullable
    private WebResourceResponse loadJsBridgeResponse() {
        InputStream localCopy;
        WebResourceResponse response = null;
        try {
            // The stream stays open and is handed to WebResourceResponse as the script body. A
            // missing asset is logged and gives null.
            localCopy = context.getAssets().open("android_webviewjavascriptbridge.js");
            response = new WebResourceResponse("text/javascript",
                    "UTF-8", localCopy);
        } catch (IOException e) {
            ActionLog.INSTANCE.logError("webview_inject", e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // 清理启动页面的历史记录
        if (view instanceof FFWebView) {
            FFWebView webView = (FFWebView) view;
            // While the flag is set, each history update clears the history. The flag survives
            // only updates for about:blank, so the first real page wipes the earlier entries and
            // then switches it off.
            if (webView.isNeedClearHistory()) {
                webView.setNeedClearHistory("about:blank".equals(url));
                webView.clearHistory();
            }
        }
    }

    public void resetPageStartTime() {
        if (pageStartTime > 0) {
            pageStartTime = 0;
        }
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ActionLog.INSTANCE.logInfo("webview_onPageFinished", url);
        pageLoading = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStartTime = System.currentTimeMillis();
        ActionLog.INSTANCE.logInfo("webview_onPageStarted", url);
        pageLoading = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        ActionLog.INSTANCE.logError("webview_onReceivedError", description + "/" + failingUrl);
        pageLoading = false;
        resetPageStartTime();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        ActionLog.INSTANCE.logError("webview_onReceivedHttpError", errorResponse.getReasonPhrase() + "/" + errorResponse.getStatusCode());
        pageLoading = false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        pageLoading = false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String s) {
        //拦截JSBridge源文件，改成加载本地配置文件  for API <21
        WebResourceResponse response = interceptJsBridge(s);
        return response != null ? response : super.shouldInterceptRequest(view, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The bridge's own handling runs first. Only when it declines is the URL offered to the
        // app router, whose result decides whether the web view skips loading it.
        return super.shouldOverrideUrlLoading(view, url) || RouterManager.openUrl(context, url);
    }

    public void showSlowLoadToast(Context context) {
        if (pageLoading) {
            // For example, a load started 8000 ms ago passes the 7000 ms limit and shows the
            // toast, then clears the loading flag so it shows once per load.
            if (pageStartTime > 0 && System.currentTimeMillis() - pageStartTime > 7000) {
                // The parameter shadows the field, and a null argument falls back to the
                // application context.
                if (context == null) {
                    context = FFApplication.getInstance().getApplicationContext();
                }
                ToastUtils.showText(context.getResources().getString(R.string.internet_slow));
                pageLoading = false;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // On API 21 and above the request URL goes through the string overload, so both entry
        // points share the same checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requests without a URL skip interception and go straight to the default.
            if (request != null && request.getUrl() != null) {
                //拦截JSBridge源文件，改成加载本地配置文件  for API >= 21
                WebResourceResponse response = interceptJsBridge(request.getUrl().toString());
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        pageLoading = false;
        resetPageStartTime();
    }
}
