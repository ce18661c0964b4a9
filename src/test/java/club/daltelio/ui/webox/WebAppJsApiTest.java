/*
 * Opens the web-app container the way the app does and checks where two bridge functions lead.
 * Before each test, YYWebApp is initialised with YYHybridActivityLauncher, pushWindow is called
 * from a plain activity, and the intent that activity starts is used to build the container. Each
 * test then sends a REQUEST message straight into the container's JS bridge, idles the main
 * looper, and inspects the next activity the container started.
 */
package club.daltelio.ui.webox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import club.daltelio.TestFFApplication;
import club.daltelio.ui.web.CommonWebPageActivity;
import com.yy.android.webapp.YYWebApp;
import com.yy.android.webapp.YYWebAppConfig;
import com.yy.android.webapp.container.ui.YYDefaultWebAppActivity;
import com.yy.android.webapp.jsbridge.YYJSBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The YY web-app container: started with its launcher as the app's YYHybridActivityLauncher, the
 * page's script calls native code through window.__NativeBridge.send(json) (YYJSBridge.send), and
 * the distributor hands each request to the jsapi handler registered for its function.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebAppJsApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test from the intent that pushWindow produced.
     */
    private YYDefaultWebAppActivity container;
    /**
     * The container's bridge, into which tests feed raw JSON messages as the page script would.
     */
    private YYJSBridge bridge;

    @Before
    public void openContainer() {
        YYWebAppConfig config = new YYWebAppConfig();
        config.setLauncher(new YYHybridActivityLauncher());
        // YYWebApp.INSTANCE is a single shared object, so it is re-initialised with the app's
        // launcher before every test rather than relying on an earlier setup.
        YYWebApp.INSTANCE.init(app, config);
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        YYWebApp.INSTANCE.getLauncher().pushWindow(page, TestFFApplication.server.getBaseUrl() + "pages/mini");
        Intent intent = shadowOf(page).getNextStartedActivity();
        container = Robolectric.buildActivity(YYDefaultWebAppActivity.class, intent).setup().get();
        bridge = container.getJsBridge();
        // Confirms that the container was opened on the page URL passed to pushWindow, so the
        // later tests run inside that page.
        assertEquals(TestFFApplication.server.getBaseUrl() + "pages/mini", container.getUrl());
    }

    /**
     * Wraps a call as the page sends it; for example, request("selectCountry", {}) gives
     * {"msgType":"REQUEST","func":"selectCountry","reqId":"r_selectCountry","params":{}}.
     */
    private static String request(String func, JSONObject params) throws Exception {
        return new JSONObject().put("msgType", "REQUEST").put("func", func).put("reqId", "r_" + func)
                .put("params", params).toString();
    }

    @Test
    public void openUrlOpensTheLinkThroughTheAppsRouter() throws Exception {
        String link = TestFFApplication.server.getBaseUrl() + "pages/cart";
        bridge.send(request("openUrl", new JSONObject().put("url", link)));
        // The handler's work reaches the container only after queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(container).getNextStartedActivity();
        assertEquals(CommonWebPageActivity.class.getName(), next.getComponent().getClassName());
        // The link reaches CommonWebPageActivity unchanged in its "url" extra.
        assertEquals(link, next.getStringExtra("url"));
    }

    @Test
    public void selectCountryOpensTheCountryPicker() throws Exception {
        bridge.send(request("selectCountry", new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(container).getNextStartedActivity();
        // The picker is matched by its class name as text.
        assertEquals("club.daltelio.ui.setting.SelCountryActivity", next.getComponent().getClassName());
    }

}
