package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Stand-in for lzyzsd JsBridge (not served): the URL protocol between page script and native code. */
public class BridgeUtil {
    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    public static final String JAVASCRIPT_STR = "javascript:";
    /** The page script, shipped as an app asset (the app serves the same file to pages that ask for it). */
    public static final String BRIDGE_JS = "android_webviewjavascriptbridge.js";

    /** "yy://return/_fetchQueue/[...]" gives "[...]". */
    public static String getDataFromReturnUrl(String url) {
        if (url.startsWith(YY_FETCH_QUEUE)) {
            return url.substring(YY_FETCH_QUEUE.length());
        }
        String rest = url.substring(YY_RETURN_DATA.length());
        int i = rest.indexOf('/');
        return i < 0 ? null : rest.substring(i + 1);
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue". */
    public static String getFunctionFromReturnUrl(String url) {
        String rest = url.substring(YY_RETURN_DATA.length());
        int i = rest.indexOf('/');
        return i < 0 ? rest : rest.substring(0, i);
    }

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    public static void webViewLoadLocalJs(WebView view, String path) {
        String js = assetFile2Str(view.getContext(), path);
        if (js != null) {
            view.loadUrl(JAVASCRIPT_STR + js);
        }
    }

    /** The asset's script, less its comment lines. */
    public static String assetFile2Str(Context c, String urlStr) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getAssets().open(urlStr), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.matches("^\\s*//.*")) {
                    // Ends each kept line with a newline; JsBridge joins the kept lines with
                    // nothing between them.
                    sb.append(line).append('\n');
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
