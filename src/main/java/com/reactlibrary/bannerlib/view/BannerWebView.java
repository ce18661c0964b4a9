/*
 * Stacks a WebView under a full-size cover ImageView and toggles the cover from the
 * WebViewClient's page events. A shared failed flag ties the events together. onPageStarted clears
 * it, onReceivedError sets it through onLoadFailed, and onPageFinished hides the cover only when
 * no error was seen. loadPage starts a load, setLoadingBg fills the cover through Glide, and
 * setLoadEventWhenFail registers the callback that runs on failure.
 */
package com.reactlibrary.bannerlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Web page item of the banner. The cover image shows until the page has loaded; a page that fails
 * to load keeps the cover and calls the fail callback.
 */
public class BannerWebView extends FrameLayout {
    private final WebView webView;
    private final ImageView loadingBg;
    private Function0<Unit> loadEventWhenFail;
    /**
     * Set by a main-frame error and cleared when the next page starts. onPageFinished reads it
     * because WebView still reports a page as finished after an error.
     */
    private boolean failed;

    @SuppressLint("SetJavaScriptEnabled")
    public BannerWebView(Context context) {
        super(context);
        webView = new WebView(context);
        // JavaScript and DOM storage are switched on for every page this item loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                loadingBg.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    loadingBg.setVisibility(GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors in subresources such as images are ignored; only a failed main document
                // counts as a failed page.
                if (request.isForMainFrame()) {
                    onLoadFailed();
                }
            }
        });
        // The client above uses loadingBg, which is only assigned here. This works because the
        // page callbacks run only after the constructor has finished.
        loadingBg = new ImageView(context);
        loadingBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so it is drawn above the WebView and covers it until it is hidden.
        addView(loadingBg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLoadEventWhenFail(Function0<Unit> loadEventWhenFail) {
        this.loadEventWhenFail = loadEventWhenFail;
    }

    public void loadPage(String url) {
        // A null or empty url fails at once instead of loading, so the cover stays and the fail
        // callback runs.
        if (url == null || url.isEmpty()) {
            onLoadFailed();
            return;
        }
        webView.loadUrl(url);
    }

    public void setLoadingBg(String coverUrl) {
        if (coverUrl != null && !coverUrl.isEmpty()) {
            // Glide ties the load to loadingBg. A null or empty cover url leaves the image view as
            // it was.
            Glide.with(loadingBg).load(Uri.parse(coverUrl)).into(loadingBg);
        }
    }

    private void onLoadFailed() {
        failed = true;
        loadingBg.setVisibility(View.VISIBLE);
        if (loadEventWhenFail != null) {
            // Runs on every failure, so a page that fails twice invokes the callback twice.
            loadEventWhenFail.invoke();
        }
    }
}
