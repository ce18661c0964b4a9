/*
 * Robolectric tests that drive the web-app container the way the app does: before each test the
 * generated service registration and the web-app config with the launcher are set up, then open()
 * starts the container through the launcher and send() feeds requests to its JS bridge. The main
 * looper is paused, so every step that posts work is followed by idle() before any started
 * activity, loaded URL, title or dialog is checked. A file write and read check sits alongside,
 * independent of the container.
 */
package com.yy.android.webapp.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import club.daltelio.TestFFApplication;
import club.daltelio.ui.webox.YYHybridActivityLauncher;
import com.normenia.android.mxcore.generated.service.ServiceInit_28cf723129ff17cf8b97dd27e2861f2f;
import com.yy.android.library.kit.util.TextHandleUtils;
import com.yy.android.webapp.R;
import com.yy.android.webapp.YYWebApp;
import com.yy.android.webapp.YYWebAppConfig;
import com.yy.android.webapp.container.ui.YYDefaultWebAppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The YY web-app container, opened by the app's launcher (webox.YYHybridActivityLauncher): its
 * page calls native code through window.__NativeBridge.send(json) (YYJSBridge.send), the
 * distributor hands each request to the handler registered for its function, and the answer goes
 * back to the page as MXJSBridge.callJs(...). The base handler's registration is the generated
 * ServiceInit that ServiceLoaderInit runs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebAppContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The page lives on the shared stub server of TestFFApplication, so the container loads a
     * reachable local URL.
     */
    private final String page = TestFFApplication.server.getBaseUrl() + "pages/mini";
    private YYDefaultWebAppActivity container;

    @Before
    public void startContainer() {
        // Runs before the web app is initialised in every test, so the registrations exist before
        // any container is opened.
        ServiceInit_28cf723129ff17cf8b97dd27e2861f2f.init();
        YYWebAppConfig config = new YYWebAppConfig();
        config.setLauncher(new YYHybridActivityLauncher());
        YYWebApp.INSTANCE.init(app, config);
    }

    /**
     * Goes through the launcher instead of building the container directly: a plain host activity
     * asks the launcher to open the link, and the intent it started is checked and then used to
     * create the container.
     */
    private YYDefaultWebAppActivity open(String link) {
        // This local shadows the page field; it is only the host activity the launcher starts
        // from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YYWebApp.INSTANCE.getLauncher().webOptions(page, link);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(YYDefaultWebAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YYDefaultWebAppActivity.class, intent).setup().get();
    }

    private WebView webView(YYDefaultWebAppActivity a) {
        return a.findViewById(R.id.mxHybridWebview);
    }

    /** A request of the page's script, as window.__NativeBridge.send(json) hands it over. */
    private void send(String func, JSONObject params) throws Exception {
        // The envelope the bridge expects: msgType REQUEST, the function name, a request id made
        // from it (pushWindow gives r_pushWindow) and the params object.
        container.getJsBridge().send(new JSONObject().put("msgType", "REQUEST").put("func", func)
                .put("reqId", "r_" + func).put("params", params).toString());
        // With the looper paused, work the distributor posts runs only here; without it the
        // asserts would see no started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensThePageWithTheTitleItsOptionsName() throws Exception {
        // The options arrive URL-encoded in one webviewOptions query parameter; the container must
        // load the URL unchanged and take the bar title from navigationBarTitleText.
        container = open(page + "?webviewOptions=" + URLEncoder.encode("navigationBarTitleText=Deals", "UTF-8"));
        assertEquals(page + "?webviewOptions=" + URLEncoder.encode("navigationBarTitleText=Deals", "UTF-8"),
                shadowOf(webView(container)).getLastLoadedUrl());
        TextView title = container.findViewById(R.id.mxHybridNavBarTitle);
        assertEquals("Deals", title.getText().toString());
    }

    @Test
    public void pushWindowOpensTheNextPage() throws Exception {
        container = open(page);
        String next = TestFFApplication.server.getBaseUrl() + "pages/mini/2";
        send("pushWindow", new JSONObject().put("url", next).put("navigationBarTitleText", "Step 2"));
        Intent pushed = shadowOf(container).getNextStartedActivity();
        assertEquals(YYDefaultWebAppActivity.class.getName(), pushed.getComponent().getClassName());
        YYDefaultWebAppActivity second = Robolectric.buildActivity(YYDefaultWebAppActivity.class, pushed).setup().get();
        assertEquals(next, shadowOf(webView(second)).getLastLoadedUrl());
        assertEquals("Step 2", ((TextView) second.findViewById(R.id.mxHybridNavBarTitle)).getText().toString());
        // A plain push leaves the first page open underneath.
        assertFalse(container.isFinishing());
    }

    @Test
    public void pushWindowWithCloseCurrentWindowReplacesThePage() throws Exception {
        container = open(page);
        // closeCurrentWindow true both starts the next container and finishes the current one.
        send("pushWindow", new JSONObject().put("url", page + "/2").put("closeCurrentWindow", true));
        assertEquals(YYDefaultWebAppActivity.class.getName(),
                shadowOf(container).getNextStartedActivity().getComponent().getClassName());
        assertTrue(container.isFinishing());
    }

    @Test
    public void pushWindowWithoutAUrlOrAnUnknownFunctionOpensNothing() throws Exception {
        container = open(page);
        // Empty params have no url, and noSuchFunc has no handler; in both cases nothing may start
        // or finish.
        send("pushWindow", new JSONObject());
        send("noSuchFunc", new JSONObject());
        assertNull(shadowOf(container).getNextStartedActivity());
        assertFalse(container.isFinishing());
    }

    @Test
    public void aPageGetsTheLocationOnlyOnceTheUserAllowsIt() throws Exception {
        container = open(page);
        List<String> answers = new ArrayList<>();
        // Records each answer as origin, allow and retain, so "false false" means denied and not
        // remembered.
        android.webkit.GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        String origin = TestFFApplication.server.getBaseUrl();
        shadowOf(webView(container)).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is answered until the user picks a button in the dialog.
        assertTrue(answers.isEmpty());
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(origin + " wants to use your location", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        // Denying answers false; the second prompt is then asked again, which shows a denial is
        // not remembered.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(webView(container)).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both answers keep retain false, so the choice never persists beyond the single request.
        assertEquals(Arrays.asList(origin + " false false", origin + " true false"), answers);
    }

    /** The web app's files (configs, SIGN.json, manifests) are read back as they were written. */
    @Test
    public void aFileReadBackKeepsItsLineBreaks() {
        String path = new File(app.getCacheDir(), "Manifest.json").getPath();
        // Inner and trailing line breaks are both present, so a reader that dropped or joined
        // lines would fail the equality.
        String text = "{\n  \"version\": \"12\"\n}\n";
        assertTrue(TextHandleUtils.writeTextToFile(path, text));
        assertEquals(text, TextHandleUtils.readFileToString(path));
    }

    @Test
    public void messagesWithoutATypeAreDropped() throws Exception {
        container = open(page);
        // Lacks msgType, so it is dropped even though func and url are valid; the string on the
        // next line is not JSON at all, and neither may throw or start a page.
        container.getJsBridge().send("{\"func\":\"pushWindow\",\"params\":{\"url\":\"" + page + "\"}}");
        container.getJsBridge().send("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(container).getNextStartedActivity());
    }
}
