/*
 * Drives the web page's JS bridge by hand, since the WebView runs no script. post plays the page's
 * side of the queue handshake through the WebViewClient, answer parses the last javascript: URL
 * native code loaded, and call joins them with a callback id built from the handler name. openPage
 * runs before each test, starting CommonWebPageActivity through its start helper and finishing the
 * page load. Tests then check each handler's effects in cookies, preferences, the tracker
 * database, started activities and the code fields of the answers.
 */
package club.daltelio.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.sqlite.db.SimpleSQLiteQuery;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.user.LoginHelper;
import club.daltelio.ui.web.module.scancode.ScanCodeActivity;
import com.yy.android.yytracker.io.produce.db.TrackerDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;
import java.util.concurrent.Executors;

/**
 * The /web page and its JS bridge, driven the way the page's bridge script
 * (assets/android_webviewjavascriptbridge.js) drives it: it signals yy://__QUEUE_MESSAGE__/, hands
 * its queue back as yy://return/_fetchQueue/..., and reads the answers native code loads as
 * WebViewJavascriptBridge._handleMessageFromNative('...'). Robolectric's WebView runs no script.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CommonWebPageActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * Starts the page through the companion start helper from a plain host activity, then builds
     * the started intent into a real activity; the page-finished callback is invoked by hand
     * before any message is posted.
     */
    @Before
    public void openPage() {
        String page = TestFFApplication.server.getBaseUrl() + "pages/home";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebPageActivity.Companion.start(host, page);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(CommonWebPageActivity.class, intent).setup().get();
        webView = activity.getWebView();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, page);
    }

    /** Hands the bridge one message of the page's queue, as the page script does. */
    private void post(String handler, String data, String callbackId) throws Exception {
        // The signal URL makes native code ask for the queue by loading _fetchQueue, which the
        // next line asserts.
        client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(webView).getLastLoadedUrl());
        JSONObject msg = new JSONObject().put("handlerName", handler).put("data", data);
        if (callbackId != null) msg.put("callbackId", callbackId);
        // URLEncoder writes spaces as '+', so they are turned into %20 to form the URL the script
        // would send.
        String queue = URLEncoder.encode("[" + msg + "]", "UTF-8").replace("+", "%20");
        client.shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + queue);
        // Handlers run on the paused main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer native code handed back to the page for its last call. */
    private JSONObject answer(String callbackId) throws Exception {
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('"));
        // Takes the text between the first and last single quotes and undoes the escaping of
        // quotes and backslashes to get the message JSON; its responseData is itself JSON text and
        // is parsed again.
        JSONObject m = new JSONObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))
                .replace("\\'", "'").replace("\\\\", "\\"));
        assertEquals(callbackId, m.getString("responseId"));
        return new JSONObject(m.getString("responseData"));
    }

    /**
     * Uses cb_ plus the handler name as the callback id, e.g. cb_getLoginInfo.
     */
    private JSONObject call(String handler, String data) throws Exception {
        post(handler, data, "cb_" + handler);
        return answer("cb_" + handler);
    }

    @Test
    public void theWebRouteOpensThePage() throws Exception {
        String page = TestFFApplication.server.getBaseUrl() + "pages/faq?x=1";
        // The route carries the page URL encoded in its url parameter; the page must load with its
        // query string intact.
        assertTrue(RouterManager.openUrl(app, "cfprime://club/web?url=" + URLEncoder.encode(page, "UTF-8")));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebPageActivity opened = Robolectric.buildActivity(CommonWebPageActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(opened.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void titleBarFollowsThePage() throws Exception {
        // The url_changed message carries the page's title in config.title.
        JSONObject data = new JSONObject().put("url", "pages/orders").put("config", new JSONObject().put("title", "Orders"));
        post("url_changed", data.toString(), null);
        TextView title = activity.findViewById(R.id.layout_title_txt_title_center);
        assertEquals("Orders", title.getText().toString());
    }

    @Test
    public void pageCanCloseItself() throws Exception {
        post("close_webview_page", "", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountGroupReportsTheSignedInUser() throws Exception {
        // With no session yet, the handler answers code 1.
        assertEquals(1, call("getLoginInfo", "").getInt("code"));
        // the session a sign-in leaves behind (SecurityCheckModule.saveAuthCookies and the stored user)
        CookieHelper.putCookie("uid", "u77");
        CookieHelper.putCookie("Authorization", "tok-77");
        PreferenceStorageUtils.getInstance().setUserInfo("{\"uid\":\"u77\",\"showAccount\":\"ann@example.org\"}");
        JSONObject info = call("getLoginInfo", "");
        assertEquals(0, info.getInt("code"));
        // Once the session cookies and stored user exist, it answers code 0 and includes the
        // stored account name.
        assertTrue(info.getString("info").contains("ann@example.org"));
        assertTrue(call("getCookies", "").toString().contains("tok-77"));
    }

    @Test
    public void facebookLogoutDropsTheUidCookieButKeepsTheSession() throws Exception {
        CookieHelper.putCookie("uid", "u77");
        CookieHelper.putCookie("Authorization", "tok-77");
        // Only the uid cookie goes; the Authorization cookie remains, so the user still counts as
        // logged in.
        post("fb_logout", "", null);
        String cookies = CookieHelper.getAllCookies();
        assertFalse(cookies, cookies.contains("u77"));
        assertTrue(LoginHelper.INSTANCE.isLoggedIn());
    }

    @Test
    public void storageGroupKeepsThePagesStorageAndEncrypts() throws Exception {
        post("set_local_storage", "{\"cart\":\"3\"}", null);
        assertEquals("{\"cart\":\"3\"}", PreferenceStorageUtils.getInstance().getCookieStorage());
        JSONObject enc = call("encrypt", "{\"data\":\"secret\"}");
        assertEquals(0, enc.getInt("code"));
        // The encrypted data must be non-empty and differ from the input; input that is not JSON
        // gets code 1.
        assertFalse(enc.getString("data").isEmpty() || enc.getString("data").equals("secret"));
        assertEquals(1, call("encrypt", "not json").getInt("code"));
    }

    @Test
    public void storageGroupCachesValuesForThePage() throws Exception {
        assertEquals(0, call("setCache", "{\"key\":\"k\",\"value\":\"v\"}").getInt("code"));
        assertEquals("v", call("getCache", "{\"key\":\"k\"}").getString("data"));
        // A missing key yields an empty string, not an error; a JSON array instead of an object
        // gets code 1.
        assertEquals("", call("getCache", "{\"key\":\"other\"}").getString("data"));
        assertEquals(1, call("getCache", "[]").getInt("code"));
    }

    @Test
    public void deviceGroupReportsStatusBarAndInstalledPackages() throws Exception {
        assertEquals(0, call("getStatusBarHeight", "").getInt("code"));
        JSONObject own = call("getPackageIsExist", new JSONObject().put("packageName", app.getPackageName()).toString());
        JSONObject none = call("getPackageIsExist", new JSONObject().put("packageName", "no.such.app").toString());
        // Only requires that the answers for an installed and a missing package differ.
        assertFalse(own.toString().equals(none.toString()));
    }

    @Test
    public void trackingGroupStoresThePagesEvent() throws Exception {
        // Privacy acceptance is set before the event is posted.
        PreferenceStorageUtils.getInstance().setAcceptPrivacy(1);
        post("add_event", "{\"mid\":\"9.77\",\"et\":\"click\"}", null);
        int found = 0;
        // Polls up to 50 times, 100 ms apart, about 5 seconds in all, and stops once the event is
        // found.
        for (int i = 0; i < 50 && found == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The database query runs on a separate single thread each round, off the test thread,
            // which Robolectric treats as the main thread.
            found = Executors.newSingleThreadExecutor().submit(() -> TrackerDB.INSTANCE.getDatabase().logDao()
                    .queryRaw(new SimpleSQLiteQuery("select * from logs where content like '%9.77%'")).size()).get();
            // or the tracker has already uploaded it (and dropped it from its store)
            if (found == 0) found = (int) TestFFApplication.server.store.trackerEvents("trace").stream()
                    .filter(e -> e.toString().contains("9.77")).count();
            Thread.sleep(100);
        }
        assertTrue(found > 0);
    }

    @Test
    public void scanCodeOpensTheScannerAndHandsTheTextToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        post("scanCode", "", "cb_scan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());

        // The camera feature is declared before the scanner activity starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
        // Plays a successful scan directly instead of using the camera.
        scanner.onScanQRCodeSuccess("https://shop.example/p/1");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result goes back to the page activity, which answers cb_scan with code 0
        // and the scanned text.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        JSONObject result = answer("cb_scan");
        assertEquals(0, result.getInt("code"));
        assertEquals("https://shop.example/p/1", result.getString("result"));
    }

    @Test
    public void cancelledScanAnswersCodeOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        post("scanCode", "", "cb_scan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel with no data answers code 1 and no result field.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        JSONObject result = answer("cb_scan");
        assertEquals(1, result.getInt("code"));
        assertFalse(result.has("result"));
    }

    @Test
    public void anEmittedEventReachesThePageAndTextThatIsNotJsonIsDropped() throws Exception {
        // Text that is not JSON is dropped without closing the page; the next event's name must
        // appear in the last script loaded.
        post("emit", "not json", null);
        post("emit", new JSONObject().put("name", "cart_changed").put("params", "{}").toString(), null);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.contains("cart_changed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRecordingThatGivesNoVideoOrIsCancelledStillAnswersThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A fake camera app is registered for the video capture intent, so the handler has an
        // activity to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Record";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // Both an OK result with an empty intent and a cancel must answer code 1.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            post("uploadPhotoVideo", "", "cb_video");
            Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
            shadowOf(activity).receiveResult(record, resultCode, new Intent());
            assertEquals(1, answer("cb_video").getInt("code"));
        }
    }

    @Test
    public void unknownHandlerGetsNoAnswer() throws Exception {
        post("no_such_handler", "", "cb_x");
        // The last loaded URL is still the fetch-queue call from post, so nothing was sent back.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(webView).getLastLoadedUrl());
    }
}
