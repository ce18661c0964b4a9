package com.yy.android.yywebview.util;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.yy.android.yywebview.webview.IYYWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YYWebViewUtils {

    /**
     * Group 1 is the scheme prefix, matched case-insensitively: http, https or file with "//",
     * data, about or javascript with ":", or any text holding a ":" before an "@". Group 2 is the
     * rest.
     */
    private static final Pattern PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");

    static {
        Pattern.compile("(?:http|https|file)://(.*?)/?$");
    }

    /**
     * Only acts when the IYYWebView is a WebView. destroy() has its own try block so it still runs
     * if detaching or clearing throws, including a ClassCastException from a parent that is not a
     * ViewGroup.
     */
    public static void destroy(IYYWebView webView) {
        if (!(webView instanceof WebView)) return;
        WebView smartCoreWebView = (WebView) webView;
        try {
            ViewParent parent = smartCoreWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(smartCoreWebView);
            }

            smartCoreWebView.stopLoading();
            smartCoreWebView.getSettings().setJavaScriptEnabled(false);
            smartCoreWebView.clearHistory();
            smartCoreWebView.clearView();
            smartCoreWebView.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            smartCoreWebView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Easy way to normalize urls.<br/>
     * <b>This behaviour can be easily changed modifying the Pattern
     * {@link #PATTERN PATTERN}</b>
     *
     * @param url the url to normalize
     * @return the normalized url, or null if it is not recognized as a url
     */
    public static String normalizeUrl(String url)
    {
        boolean haveMinusSign = false;

        // A null url throws here; isValidUrl passes null through to this call.
        url = url.trim();

        // haveMinusSign is true when the trimmed url contains a space.
        haveMinusSign = url.indexOf(' ') != -1;

        Matcher matcher = PATTERN.matcher(url);
        if (matcher.matches())
        {
            String protocol = matcher.group(1);
            String lower = protocol.toLowerCase();

            if (!lower.equals(protocol))
            {
                url = lower + matcher.group(2);
            }

            // Spaces become %20 only when the whole url still matches WEB_URL. Otherwise a url
            // with a recognized scheme is returned with its spaces kept.
            if (haveMinusSign && android.util.Patterns.WEB_URL.matcher(url).matches())
            {
                url = url.replace(" ", "%20");
            }

            return url;
        }
        // Without a recognized scheme, only a space-free web address is accepted, and guessUrl
        // fills in a scheme. Anything else yields null.
        if (!haveMinusSign && android.util.Patterns.WEB_URL.matcher(url).matches())
        {
            return URLUtil.guessUrl(url);
        }

        return null;
    }

    /**
     * Checks if the url is valid
     *
     * @param url the url to check
     * @return true if the url can be normalized
     */
    public static boolean isValidUrl(String url)
    {
        // False for any url normalizeUrl rejects; null input throws rather than returning false.
        return !TextUtils.isEmpty(normalizeUrl(url));
    }
}
