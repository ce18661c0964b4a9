/*
 * Routes a link string to the right screen. openUrl, openUrlWithFlag and openUrlAfterSplash wait
 * for the splash dialog to close if it is showing, then call openUrlInternal. openUrlInternal
 * normalises the URL and lets RouterManager claim it; otherwise it starts a UrdUriRequest for
 * http(s) or an Intent built by buildIntent. buildIntent turns cfprime links into web URLs with
 * buildDeepLink and chooses MainActivity or CommonWebPageActivity from the open_type value and the
 * path. sendTrackUrlEvent separately forwards a URL to React Native as an event.
 */
package club.daltelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.baselibrary.utils.AppLinkUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.rn.update.RNBundleManager;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.splash.SplashActivity;
import club.daltelio.ui.web.CommonWebPageActivity;
import club.daltelio.widget.SplashDialog;
import club.daltelio.widget.SplashDialogDismissListener;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.normenia.android.mxcore.urd.common.UrdUriRequest;

public class UriUtils {
    /**
     * Holds the instance used for buildIntent; it is created on the first getInstance call.
     */
    private static UriUtils instance = null;

    /**
     * 打开web页
     *
     * @param url            web页的url
     */
    public static void openUrl(Context context, String url) {
        openUrlAfterSplash(context, url, false, "");
    }

    public static UriUtils getInstance() {
        if (instance == null) {
            instance = new UriUtils();
        }
        return instance;
    }

    private UriUtils() {

    }

    public static void openUrlWithFlag(Context context, String url, boolean isNeedFinish) {
        openUrlAfterSplash(context, url, isNeedFinish, "");
    }

    public static void openUrlAfterSplash(final Context context, final String url, final boolean isNeedFinish, final String rnParams) {
        // While the splash is showing, the open is queued as a dismiss listener on MainActivity's
        // splash dialog. If that dialog reference is null, the request is dropped.
        if (SplashDialog.Companion.isSplashShowing()) {
            if (MainActivity.Companion.getSplashDialog() != null) {
                MainActivity.Companion.getSplashDialog().addDismissListener(new SplashDialogDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openUrlInternal(context, url, isNeedFinish, rnParams);
                    }
                }, 50)
                );
            }
        } else {
            openUrlInternal(context, url, isNeedFinish, rnParams);
        }
    }

    public static void sendTrackUrlEvent(final String url) {
        // Emitting waits until RNBundleManager reports ready, because it reaches the React context
        // through FFApplication. A null url sends nothing.
        RNBundleManager.INSTANCE.runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    WritableNativeMap params = new WritableNativeMap();
                    params.putString("url", url);
                    FFApplication.instance
                        .getReactNativeHost()
                        .getReactInstanceManager()
                        .getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("UPDATE_TRACK_URL", params);
                }
            }
        });
    }

    public static void openUrlWithFinish(final Context context, final String url, final boolean isNeedFinish) {
        openUrlInternal(context, url, isNeedFinish, "");
    }

    // 101: open in web page, 100: default handling
    private int getOpenType(String query) {
        // Only the first parameter whose text contains "open_type" decides the result. For
        // example, "a=2&open_type=1" gives 101 and "open_type=0" gives 100. The literal string
        // "null" is treated like an empty query.
        if (TextUtils.isEmpty(query) || query.equals("null")) return 100;
        try {
            String param[] = query.split("&");
            for (int i = 0; i < param.length; i++) {
                if (param[i] != null && param[i].contains("open_type")) {
                    String[] temp = param[i].split("=");
                    if (temp.length == 2 && "1".equals(temp[1])) {
                        return 101;
                    } else {
                        return 100;
                    }
                }
            }
        } catch (Exception e) {
            ActionLog.INSTANCE.logError("uri_new", e.getMessage());
            e.printStackTrace();
        }

        return 100;
    }

    public static void openUrlSimple(Context context, String url) {
        openUrlInternal(context, url, false, "");
    }

    public static void openUrlInternal(final Context context, String url, final boolean isNeedFinish, String rnParams) {
        //非空判断
        if (context == null
                || TextUtils.isEmpty(url)) {
            return;
        }

        // The ixrera scheme is rewritten to cfprime before any other handling.
        if ("ixrera".equals(Uri.parse(url).getScheme())) {
            url = url.replace("ixrera://", "cfprime://");
        }

        if (url.startsWith("/")) {
            // A relative path is appended to NetUtils.appUrl with its last character removed; for
            // example, "/p" becomes that shortened appUrl followed by "/p".
            url = NetUtils.appUrl.substring(0, NetUtils.appUrl.length() - 1) + url;
        }

        Uri uri = Uri.parse(url);
        // App-link hosts are rewritten to the cfprime scheme with the app URL's host, so they take
        // the buildIntent path rather than the http branch. Only uri changes; the url string keeps
        // its earlier form.
        if (AppLinkUtils.INSTANCE.isAppLinkHost(uri)) {
            String host = Uri.parse(NetUtils.appUrl).getHost();
            LogUtils.d("deeplink", host);
            uri = uri.buildUpon().scheme("cfprime").authority(host).build();
        }

        String scheme = uri.getScheme();
        String hostStr = uri.getHost();

        // RouterManager receives the url string, not the rewritten uri; a true result means it
        // handled the link and nothing else runs.
        if (RouterManager.openUrl( context, url) ) {
            return;
        }

        // With isNeedFinish the link itself is not opened; SplashActivity is started instead.
        if (isNeedFinish) {
            Intent intent = new Intent(context, SplashActivity.class);
            context.startActivity(intent);
            return;
        }

        if ("http".equals(scheme)
                || "https".equals(scheme)) {
            // http and https links go to UrdUriRequest, with rnParams attached as the "rnparams"
            // extra.
            new UrdUriRequest(context, url).putExtra("rnparams", rnParams).start();
        } else {
            Intent in = UriUtils.getInstance().buildIntent(context, uri);

            // buildIntent sets the "url" extra only for web-page and product_list intents;
            // RouterManager.intercept gets a chance at that URL before the activity starts.
            String urlStr = in.getStringExtra("url");
            if (urlStr != null) {
                Uri tmp = Uri.parse(urlStr);
                if (RouterManager.intercept(context, tmp)) {
                    return;
                }
            }

            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform throws.
            if (!(context instanceof Activity)) {
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(in);
        }
    }

    private String buildDeepLink(Uri uri) {
        String url = uri.toString();
        String shortLink = uri.getHost();
        String query = uri.getQuery();
        String fragment = uri.getFragment();
        String path = uri.getPath();
        String tempUrl = "";

        String scheme = uri.getScheme();
        if (!"cfprime".equals(scheme)) return url;

        if (path == null) {
            path = "";
        }

        String tempArray[] = null;
        try {
            tempArray = url.split("\\?");
        } catch (Exception e) {
            ActionLog.INSTANCE.logError("uri_url", e.getMessage() + "/" + null);
            e.printStackTrace();
        }
        LogUtils.d("deeplink", shortLink, NetUtils.appUrl, null);

        if (shortLink != null && (shortLink.endsWith(".shop-alpha.example") || shortLink.endsWith(".shop-beta.example") || shortLink.equals(Uri.parse(NetUtils.appUrl).getHost()))) {
            tempUrl = NetUtils.appUrl.substring(0, NetUtils.appUrl.length() - 1);
        } else if (shortLink != null) {
            tempUrl = NetUtils.appUrl + shortLink;
        } else {
            tempUrl = NetUtils.appUrl;
        }
        LogUtils.d("deeplink", shortLink, NetUtils.appUrl, tempUrl);
        // When the raw string has exactly one '?', everything after it is reused verbatim,
        // including any fragment. Otherwise the query and fragment are reattached from the parsed
        // Uri, with the fragment placed before the query when both exist.
        if (tempArray != null && tempArray.length == 2) {
            if (url.contains("deeplinking"))
                tempUrl += path + "?" + tempArray[1].replace("deeplinking", "ad");
            else
                tempUrl += path + "?" + tempArray[1];
        } else {
            if (url.contains("deeplinking") && query != null)
                tempUrl += path + "?" + query.replace("deeplinking", "ad");
            else if (query != null && fragment == null)
                tempUrl += path + "?" + query;
            else if (fragment != null && query == null)
                tempUrl += path + "#" + fragment;
            else if (fragment != null && query != null)
                tempUrl += path + "#" + fragment + "?" + query;
            else
                tempUrl += path;

        }
        return tempUrl;
    }

    public Intent buildIntent(Context context, Uri uri) {

        Intent in = new Intent();
        int openType = 100;
        // A null uri opens MainActivity with no extras; a uri without a scheme also opens
        // MainActivity and passes its text as "url_suffix".
        if (uri == null || uri.getScheme() == null) {

            if (uri != null) {
                in.setClass(context, MainActivity.class);
                in.putExtra("url_suffix", uri.toString());
            } else {
                in.setClass(context, MainActivity.class);
            }
            return in;
        }

        String url = buildDeepLink(uri);

        String query = uri.getQuery();
        // open_type is read from the original uri's query, not from the rewritten url.
        openType = getOpenType(query);

        if (openType == 101) {
            in.setClass(context, CommonWebPageActivity.class);
            in.putExtra("url", url);
        } else {
            // For other links, any url containing "product_list" goes to MainActivity with the
            // url. Otherwise an empty path opens MainActivity without a url, and a non-empty path
            // opens CommonWebPageActivity.
            if (url.contains("product_list")) {
                in.setClass(context, MainActivity.class);
                in.putExtra("url", url);
            } else {
                String tempPath = Uri.parse(url).getPath();
                if (TextUtils.isEmpty(tempPath)) {
                    in.setClass(context, MainActivity.class);
                } else {
                    String tempUrl = url;
                    in.setClass(context, CommonWebPageActivity.class).putExtra("url", tempUrl);
                }
            }
        }
        return in;
    }

    public boolean isBlankString(String str) {
        return StringUtils.isBlank(str);
    }

}
