/*
 * Shows a web page in a WebView. It starts at a default home address, which an http or https URL
 * passed in the launch intent can replace. onCreate picks the home URL, then initWebView sets up
 * the view, loads that URL and installs a client that handles every navigation. That client sends
 * custom-scheme links to an installed app, or records the URL in urlHistory and loads it in place.
 * The back key and the back image pop urlHistory and step the WebView back, and tapping the title
 * reloads homeUrl and empties the history.
 */
package club.daltelio.ui.splash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import club.daltelio.R

/**
 * Intent extra key under which callers pass the starting URL, read once in onCreate.
 */
const val INTENT_SHOPIFY_URL = "intent_shopify_url"

class WebViewActivity : AppCompatActivity() {
    /**
     * Start page, replaced in onCreate only when the extra holds a non-empty http or https URL.
     */
    private var homeUrl = "https://shop.example/"
    /**
     * URLs opened through the client, newest last; it only decides whether the back image shows,
     * while real back navigation uses the WebView's own history.
     */
    private val urlHistory = ArrayList<String>()
    private var shopifyUrl: String? = ""
    private var backImage: ImageView? = null
    private var webView: WebView? = null

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme
        return "https".equals(scheme, true) || "http".equals(scheme, true)
    }

    /**
     * Linear scan of the installed package list, returning true on the first exact package-name
     * match.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val info = context.packageManager.getInstalledPackages(0)
        for (p in info.indices)
            if (packageName == info[p].packageName)
                return true

        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("DEPRECATION")
    fun initWebView() {
        backImage = findViewById(R.id.webview_activity_back_iv)
        webView = findViewById(R.id.webview_activity_wv)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView?.webViewClient = WebViewClient()
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.builtInZoomControls = false
        webView?.settings?.allowFileAccess = false
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView?.settings?.blockNetworkImage = false
        webView?.loadUrl(homeUrl)

        // Every navigation request is handled here and the method always returns true, so the
        // WebView never loads a link by itself: the link either goes to another app or is loaded
        // explicitly with loadUrl.
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                try {
                    // Links with this prefix open through an ACTION_VIEW intent only when the
                    // named package is installed; otherwise the tap does nothing.
                    if (request?.url.toString().startsWith("arrive://open")) {
                        if (isPackageInstalled(this@WebViewActivity, "com.shopify.arrive")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                        }
                    } else {
                        // Example: from the home page, tapping page A appends A and shows the back
                        // image; following a link back to homeUrl appends it again and hides the
                        // image.
                        urlHistory.add(request?.url.toString())
                        if (homeUrl != request?.url.toString()) {
                            backImage?.visibility = View.VISIBLE
                        } else {
                            backImage?.visibility = View.GONE
                        }
                        view?.loadUrl(request?.url.toString())
                    }
                } catch (ignore: Exception) {

                }
                // Any exception from parsing or starting the activity is swallowed, so the result
                // is true in every case.
                return true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Null when the extra is absent, and the let then skips it; an empty or non-web value
        // keeps the default homeUrl.
        shopifyUrl = intent.getStringExtra(INTENT_SHOPIFY_URL)
        shopifyUrl?.let {
            if (!TextUtils.isEmpty(shopifyUrl) && isWebUrl(it)) {
                homeUrl = shopifyUrl!!
            }
        }
        initWebView()
    }

    /**
     * On the back key with WebView history, drops the newest urlHistory entry and sets the back
     * image from the entry now on top, then steps back and consumes the key. Example: with [A, B],
     * B is removed, A is not homeUrl, so the image shows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!!.canGoBack()) {
                if (urlHistory.size >= 1) {
                    urlHistory.removeAt(urlHistory.size - 1)
                    if (urlHistory.size > 0) {
                        if (homeUrl == urlHistory[urlHistory.size - 1]) {
                            backImage?.visibility = View.GONE
                        } else {
                            backImage?.visibility = View.VISIBLE
                        }
                    } else {
                        backImage?.visibility = View.GONE
                    }
                } else {
                    // With urlHistory already empty, finish is called, yet goBack still runs and
                    // the key is consumed.
                    urlHistory.clear()
                    finish()
                }
                webView?.goBack()
                return true
            }
            // Without WebView history the activity finishes, and the key also goes to the default
            // handler.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Dispatches on the clicked view's id and ignores other ids.
     */
    fun onViewClick(view: View) {
        when (view.id) {
            R.id.webview_activity_back_iv -> {
                // Same bookkeeping as the back key, except goBack runs only when urlHistory had an
                // entry.
                if (webView!!.canGoBack()) {
                    if (urlHistory.size >= 1) {
                        urlHistory.removeAt(urlHistory.size - 1)
                        if (urlHistory.size > 0) {
                            if (homeUrl == urlHistory[urlHistory.size - 1]) {
                                backImage?.visibility = View.GONE
                            } else {
                                backImage?.visibility = View.VISIBLE
                            }
                        } else {
                            backImage?.visibility = View.GONE
                        }
                        webView?.goBack()
                    } else {
                        urlHistory.clear()
                        finish()
                    }
                } else {
                    finish()
                }
            }
            // Resets to homeUrl and empties urlHistory, but the WebView's own back stack is kept,
            // so canGoBack may still be true afterwards.
            R.id.webview_activity_title_tv -> {
                webView?.loadUrl(homeUrl)
                backImage?.visibility = View.GONE
                urlHistory.clear()
            }
        }
    }
}
