/*
 * Starts the whole app under Robolectric, with TestFFApplication's stub server behind it, and
 * checks start-up end to end. The launcher activity resolves from the manifest and the network
 * config points at the server; the splash opens MainActivity, whose tab bar swaps fragments;
 * moving the clock closes the splash and releases the routes queued behind it; a forced update in
 * the server config sends the splash to a web page. The looper is paused, so each test drives time
 * through AppLooper and by idling the main looper.
 */
package club.daltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import com.google.gson.JsonObject;
import com.yy.android.lib.net.YYNet;

import club.daltelio.baselibrary.PendingLoginKt;
import club.daltelio.rn.RNFragment;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.categories.CategoriesFragment;
import club.daltelio.ui.login.LoginActivity;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.splash.SplashActivity;
import club.daltelio.ui.splash.WebViewActivity;
import club.daltelio.ui.splash.WebViewActivityKt;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.utils.UriUtils;
import club.daltelio.widget.SplashDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

    /**
     * The android block of the stub server's versionUpdate config; a change here alters what the
     * app is served on its next request, and it lasts across tests because the server is static.
     */
    private JsonObject androidUpdate() {
        return TestFFApplication.server.store.config.getAsJsonObject("versionUpdate").getAsJsonObject("android");
    }

    @After
    public void resetUpdate() {
        // An empty switch undoes aForcedUpdateOpensTheFallbackPage, so later tests start without
        // the forced update; the pending login is cleared for the same reason.
        androidUpdate().addProperty("switch", "");
        PendingLoginKt.setPendingLoginIntent(null);
    }

    /** The launcher activity, created from the manifest's launcher intent as the system does. */
    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the splash's start-up logic has run by the
        // time this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void appBootsFromManifestAndReachesTheStubServer() {
        // Checks that Robolectric booted the test subclass as the app's single instance.
        assertSame(RuntimeEnvironment.getApplication(), FFApplication.getInstance());
        // BaseApplication.onCreate set the network config, whose base URL comes from the changed-host setting
        assertEquals(TestFFApplication.server.getBaseUrl(), YYNet.Companion.getInstance().getConfig().getBaseUrl());
        // Limited to the app's own package, so the first match must be its launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals("club.daltelio.ui.splash.SplashActivity", found.get(0).activityInfo.name);
    }

    @Test
    public void splashOpensMainWhoseTabsSwitchFragments() throws Exception {
        launch();
        // Robolectric only records the started activity, so the test builds MainActivity itself
        // from the intent.
        Intent main = AppLooper.awaitStarted(MainActivity.class);
        assertNotNull("Splash opened MainActivity", main);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the main-thread posts the setup queued; the paused looper does not run them on its
        // own.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.main_tab_list).isShown());
        assertTrue(activity.getCurrentFragment() instanceof RNFragment);

        // Clicks the categories tab; the idle that follows lets the fragment transaction commit
        // before the checks.
        activity.findViewById(R.id.categories).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof CategoriesFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_container_temp).getVisibility());
    }

    @Test
    public void withTheClockMovingTheSplashClosesAndTheRoutesThatWaitedForItOpen() throws Exception {
        launch();
        Intent main = AppLooper.awaitStarted(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The splash dialog is still up because the paused clock has not moved.
        assertTrue(SplashDialog.Companion.isSplashShowing());
        // a link opened while the splash shows, and the login screen waiting to open over the home tab
        UriUtils.openUrl(activity, "cfprime://club/sns");
        PendingLoginKt.setPendingLoginIntent(new Intent(activity, LoginActivity.class));
        // Neither route has opened yet: both wait for the splash to close.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // the splash (no ad) closes after 1.1 s; its dismiss listeners run 50 ms and 1 s later
        AppLooper.moveClock(3_000);
        assertFalse(SplashDialog.Companion.isSplashShowing());
        List<String> opened = new java.util.ArrayList<>();
        // Drains every recorded start, since the two routes may come in either order, with other
        // starts between them.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(SnsListActivity.class.getName()));
        assertTrue(opened.toString(), opened.contains(LoginActivity.class.getName()));
    }

    @Test
    public void aForcedUpdateOpensTheFallbackPage() throws Exception {
        String url = TestFFApplication.server.getBaseUrl() + "pages/update";
        // A switch of "1" is what the splash treats as a forced update, per this test's
        // expectation.
        androidUpdate().addProperty("switch", "1");
        androidUpdate().addProperty("url", url);
        launch();
        Intent web = AppLooper.awaitStarted(WebViewActivity.class);
        assertNotNull("Splash opened the web page", web);
        // The splash passes the config's url to WebViewActivity under this extra.
        assertEquals(url, web.getStringExtra(WebViewActivityKt.INTENT_SHOPIFY_URL));
    }
}
