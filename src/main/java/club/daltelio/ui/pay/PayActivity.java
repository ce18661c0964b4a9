/*
 * Runs an order payment inside a web view, reached through startPayment or the "/pay" route with a
 * URL and order name. handleRouterIntent checks and resolves the URL and records it as initialUrl,
 * then onPostInit builds the views and web view and loads it. The web client keeps currentUrl in
 * step with navigation and drives the title, back icon and progress bar. Back presses, the back
 * button and the page's close request all go through handleClose, which picks an order list, a
 * retry, a leave dialog or plain finish depending on where currentUrl points. The presenter's
 * answer to a confirmed leave arrives in showPayResult.
 */
package club.daltelio.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import club.daltelio.baselibrary.analytics.LogException;
import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.model.TraceInfo;
import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.utils.NetWorkUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.view.BaseMVPActivity;
import club.daltelio.baselibrary.widget.BaseWebView;
import club.daltelio.routerannotaions.Router;
import club.daltelio.routerannotaions.RouterParam;
import club.daltelio.ui.pay.presenter.PayPagePresenter;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.ui.web.FFWebChromeClient;
import club.daltelio.ui.web.FFWebView;
import club.daltelio.ui.web.FFWebViewClient;
import club.daltelio.ui.web.FFWebViewManager;
import club.daltelio.ui.web.JsInterfaceListener;
import club.daltelio.ui.web.WebPageTraceInfoStackManager;
import club.daltelio.ui.web.model.PageInfoDate;

import com.google.gson.Gson;
import com.ixrera.R;

import org.jetbrains.annotations.NotNull;

@Router("/pay")
public class PayActivity extends BaseMVPActivity<PayContract.Presenter> implements PayContract.View {

    /**
     * Bound from the "url" extra, then overwritten whenever the web view starts or is steered to
     * another page, so it names the page being shown.
     */
    @RouterParam
    protected String currentUrl;
    @RouterParam
    protected String orderName;
    /**
     * Set once in handleRouterIntent to the resolved start URL; used to detect that the user is
     * still on the first page and to retry after a failed payment.
     */
    private String initialUrl;
    private FFWebViewClient webViewClient;
    // order list links for unpaid and paid orders
    public final String unpaidOrdersUrl = NetUtils.appUrl + "user_center/orders?type=unpaid&_t=";
    /**
     * Callers append System.currentTimeMillis() after "_t=", so each opened list URL carries a
     * fresh value.
     */
    public final String paidOrdersUrl = NetUtils.appUrl + "user_center/orders?type=paid&_t=";
    private View progressBar;
    private View errorView;
    /**
     * Stays null when FFWebViewManager.createWebView returns null, which is why callers check it
     * before use.
     */
    @Nullable
    private FFWebView webView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * True from the moment the user confirms leaving until showPayResult runs; while true,
     * handleClose ignores further close requests, so confirmPayment is not sent twice.
     */
    private boolean isLeaving;
    private int screenWidth;

    /**
     * Created in sendPageStatistics; until then getPageId reports 0.
     */
    private WebPageTraceInfoStackManager traceStackManager = null;
    /**
     * The first trace report pushes a whole page entry, later ones push sub-pages.
     */
    private boolean isFirstTrace = true;
    private boolean needsTrace = true;


    /**
     * Every progress step below 50 asks webViewClient for a slow-load toast, so the client must
     * exist before loading starts.
     */
    private FFWebChromeClient chromeClient = new FFWebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
            if (newProgress < 50) {
                webViewClient.showSlowLoadToast(getApplicationContext());
            }
        }
    };

    /**
     * Only the reload button is handled: it hides the error view and reloads currentUrl.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.network_error_btn_reload:
                    errorView.setVisibility(View.GONE);
                    reloadPage();
                    break;
                default:break;
            }
        }
    };

    /**
     * With no currentUrl it just finishes; on the first page it opens the unpaid orders list and
     * finishes; on a page outside the app host it asks before leaving; on any other app page the
     * redirect rules decide.
     */
    private void handleClose() {
        if (isLeaving) {
            return;
        }
        if (currentUrl == null) {
            finish();
            return;
        } else if (initialUrl != null && currentUrl.equals(initialUrl)) {
            CommonWebPageActivity.Companion.start(this, unpaidOrdersUrl + System.currentTimeMillis());
            finish();
        } else if (!NetWorkUtils.isAppHostUrl(currentUrl)) {
            showLeaveDialog();
        } else {
            handleRedirectUrl();
        }
    }

    /**
     * A payment-complete page opens the paid orders list and finishes; a payment-failed page
     * reloads initialUrl in place so the user can retry; any other page, or an exception,
     * finishes.
     */
    private void handleRedirectUrl() {
        try {
            if (currentUrl.contains("shop.example/payment/complete/")) {
                CommonWebPageActivity.Companion.start(this, paidOrdersUrl + System.currentTimeMillis());
                finish();
            } else if (currentUrl.contains("shop.example/payment/failed/")) {
                currentUrl = initialUrl;
                if (webView == null) {
                    return;
                }
                webView.loadUrl(initialUrl);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * A string without ":" is taken as relative: one leading slash is dropped and appUrl is
     * prefixed, so "/orders" becomes appUrl + "orders"; anything containing ":" is returned
     * unchanged.
     */
    private String  normalizeUrl(String url) {
        if (!url.contains(":")) {
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            url = NetUtils.appUrl + url;
        }
        return url;
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();
            }
        });
    }

    /**
     * The JS interface and the client are set up before either client is attached, and onPostInit
     * calls this before the first load.
     */
    private void setupWebView() {
        if (webView != null) {
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setupJsInterface();
            createWebViewClient();
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webViewClient);
        }
    }

    private void createWebViewClient() {
        webViewClient = new FFWebViewClient(this, webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateProgress(100);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                updateBackIcon();
                updateTitle(url);
                updateProgress(0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("yy://")) {
                    needsTrace = true;
                }

                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                currentUrl = url;
                updateBackIcon();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * A null context or empty URL is logged and nothing starts. A null orderName passes here but
     * makes handleRouterIntent finish. Android requires FLAG_ACTIVITY_NEW_TASK when starting an
     * activity from a context that is not an Activity.
     */
    public static void startPayment(Context context, String url, String orderName) {
        if (context == null) {
            LogException.logExceptionWithMessage("open_payment_failed", "context is null");
            return;
        }
        if (url == null || url.length() == 0) {
            LogException.logExceptionWithMessage("open_payment_failed", "url is  null");
            return;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("order_name", orderName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Stops any load in progress before loading currentUrl; onPostInit uses this for the first
     * load.
     */
    private void reloadPage() {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl(currentUrl);
        }
    }

    private void setupJsInterface() {
        if (webView == null) {
            return;
        }
        webView.setJsInterface(new JsInterfaceListener(this, getCallbackManager()) {
            @Override
            public void onVisibilityChanged(boolean isVisible) {

            }

            // The page sends its id as text; a non-numeric id is recorded to Crashlytics and no
            // trace is reported.
            @Override
            public void requireId(@NotNull String id) {
                try {
                    int pageId = Integer.parseInt(id);
                    PayActivity.this.reportTrace(pageId);
                } catch (Exception exception) {
                    Crashlytics.INSTANCE.recordException(exception);
                }
            }

            // Marks the end of page rendering, then resets the client's page start time.
            @Override
            public void initOnce() {
                super.initOnce();
                PayActivity.this.logPageRenderEnd();
                if (webViewClient != null && webView != null) {
                    webViewClient.resetPageStartTime();
                }
            }

            @Override
            public void closeActivity() {
                PayActivity.this.finish();
            }

            @Override
            public void reloadOriginalUrl() {
                webView.loadUrl(getIntent().getStringExtra("url"));
            }

            @Override
            public void requestClose() {
                handleClose();
            }

            // The second element is parsed as JSON; a non-null title in it replaces the toolbar
            // title.
            @Override
            public void logUrlChanged(String[] urlAndData) {
                super.logUrlChanged(urlAndData);
                PageInfoDate pageInfoDate = new Gson().fromJson(urlAndData[1], PageInfoDate.class);
                if (pageInfoDate != null) {
                    if (pageInfoDate.getTitle() != null) {
                        titleView.setText(pageInfoDate.getTitle());
                    }
                }
            }
        });
    }

    /**
     * The title defaults to the generic payment string and changes when the host contains "paytm",
     * "oceanpayment" or "payu". A URL without a host throws inside the try, leaving the default
     * title.
     */
    private void updateTitle(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        String title = getResources().getString(club.daltelio.R.string.payment);
        try {
            String host = Uri.parse(url).getHost();

            if (host.contains("paytm")) {
                title = getResources().getString(club.daltelio.R.string.paytm);
            } else if (host.contains("oceanpayment")) {
                title = getResources().getString(club.daltelio.R.string.credit_card);
            } else if (host.contains("payu")) {
                title = getString(club.daltelio.R.string.payu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (title != null) {
            titleView.setText(title);
        }
    }

    /**
     * The close icon shows on the first page and on any non-app host, the back icon on other app
     * pages.
     */
    private void updateBackIcon() {
        if (currentUrl.equals(initialUrl) || !NetWorkUtils.isAppHostUrl(currentUrl)) {
            backButton.setImageDrawable(getResources().getDrawable(club.daltelio.R.drawable.close));
        } else {
            backButton.setImageDrawable(getResources().getDrawable(club.daltelio.R.drawable.back));
        }
    }

    /**
     * Skipped while the activity is finishing or destroyed. Confirming sends orderName and
     * currentUrl to the presenter, whose answer comes back through showPayResult; declining keeps
     * the user on the page.
     */
    private void showLeaveDialog() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(club.daltelio.R.string.leave_payment));
        dialogBuilder.setPositiveButton(getString(club.daltelio.R.string.leave), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isLeaving = true;
                presenter.confirmPayment(orderName, currentUrl);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(getString(club.daltelio.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isLeaving = false;
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The bar fills across 0 to 80 and hides outside that range: with screenWidth 1080, progress
     * 40 gives width 1080 * 40 / 80 = 540, and 100 from onPageFinished hides it. Multiplying
     * before dividing avoids integer truncation to zero.
     */
    private void updateProgress(int progress) {
        if (progress < 0 || progress > 80) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.width = screenWidth * progress / 80;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on traceStackManager from sendPageStatistics. On the first report the referer page id
     * and URL carry over from any existing traceInfo, or become 0 and null, and the new entry uses
     * moduleId and the current page URL. Every call ends by reporting an impression.
     */
    private void reportTrace(int moduleId) {
        if (needsTrace) {
            if (isFirstTrace) {
                isFirstTrace = false;
                int refererPageId = traceInfo != null ? traceInfo.getRefererPageId() : 0;
                String refererUrl = traceInfo != null ? traceInfo.getRefererUrl() : null;
                traceInfo = new TraceInfo(refererPageId, moduleId, refererUrl, getPageUrl());
                traceStackManager.pushPage(getPageUrl(), traceInfo);
            } else {
                traceStackManager.pushSubPage(getPageUrl(), moduleId);
            }
        } else {
            traceStackManager.popToUrl(getPageUrl());
        }
        needsTrace = false;
        StatAddEventUtil.reportImpression(this);
    }

    @Override
    @NonNull
    public PayContract.Presenter createPresenter() {
        return new PayPagePresenter(this);
    }

    @Override
    public int getPageId() {
        // 0 until sendPageStatistics has created the trace stack.
        return traceStackManager!=null?traceStackManager.getCurrentPageId():0;
    }

    /**
     * Runs after super binds the router fields. A missing URL or order name finishes the screen. A
     * URL without ":" is made absolute by appending it to appUrl minus its last character, keeping
     * the URL's own leading slash. A result outside the app host also finishes. Only then are
     * initialUrl and the screen width used for the progress bar recorded.
     */
    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
        if (currentUrl == null || orderName == null) {
            finish();
            LogException.logExceptionWithMessage("open_payment_failed", "currentUrl is null or orderName is null");
            return;
        }
        if(!currentUrl.contains(":")) {
            currentUrl = NetUtils.appUrl.substring(0, NetUtils.appUrl.length() - 1) + currentUrl;
        }
        if (!NetWorkUtils.isAppHostUrl(currentUrl)) {
            finish();
            LogException.logExceptionWithMessage("open_payment_failed", "currentUrl is not an app url");
            return;
        }
        initialUrl = currentUrl;
        screenWidth = ScreenUtils.getScreenWidth();
    }

    /**
     * Views are looked up first because the clients and listeners set up later use them; the web
     * view is added to the layout only if it could be created, and setupWebView runs before
     * reloadPage so the first load already goes through the clients.
     */
    @Override
    public void onPostInit() {
        backButton = this.findViewById(club.daltelio.R.id.activity_pay_back);
        titleView = this.findViewById(club.daltelio.R.id.activity_pay_title);
        progressBar = this.findViewById(club.daltelio.R.id.activity_pay_progress);
        LinearLayout layout = this.findViewById(club.daltelio.R.id.pay_ly_webview);

        webView = FFWebViewManager.createWebView(this);
        if (webView != null) {
            layout.addView(webView);
        }

        errorView = findViewById(club.daltelio.R.id.pay_v_error);
        findViewById(R.id.network_error_btn_reload).setOnClickListener(reloadClickListener);
        setupWebView();
        reloadPage();
        bindBackButton();
    }

    @Override
    public int getLayoutResId() {
        return club.daltelio.R.layout.activity_pay;
    }


    /**
     * May return null when no web view could be created.
     */
    @Override
    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * Prefers the web view's live URL and falls back to currentUrl before the web view has one.
     */
    @Override
    @Nullable
    public String getPageUrl() {
        if (webView == null || webView.getUrl() == null) {
            return currentUrl;
        }
        return webView.getUrl();
    }

    /**
     * Each statistics round starts with a fresh, empty trace stack.
     */
    @Override
    public void sendPageStatistics() {
        super.sendPageStatistics();
        traceStackManager = new WebPageTraceInfoStackManager();
    }


    /**
     * Resetting isLeaving first lets close requests work again. Result 0 finishes; 1 loads the
     * normalized data URL in this web view and restores the payment title; 2 opens it in a common
     * web page and finishes; other values do nothing.
     */
    @Override
    public void showPayResult(int result, String data) {
        isLeaving = false;
        switch (result) {
            case 0:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (webView == null) {
                        return;
                    }
                    currentUrl = normalizeUrl(data);
                    webView.loadUrl(currentUrl);
                    titleView.setText(getResources().getString(club.daltelio.R.string.payment));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    data = normalizeUrl(data);
                    CommonWebPageActivity.Companion.start(this, data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:break;
        }
    }

    /**
     * The web view is destroyed after finishing starts; a failure there is only printed.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            FFWebViewManager.destroyView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses follow the same rules as the back button instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        handleClose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
