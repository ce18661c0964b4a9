/*
 * Tests three debug screens: the host switcher, the cookie viewer and the tracker log viewer. The
 * host test saves a host history in preferences, picks that host and saves. It then does by hand
 * what a relaunched app would do: read the saved host into NetUtils.appUrl and send a request.
 * Finally it checks on the stub server that the request arrived under the chosen host name.
 * NetUtils.appUrl is static and shared across tests, so the @After hook always points it back at
 * the stub server.
 */
package club.daltelio.ui.debug;

import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.PreferenceUtils;
import club.daltelio.ui.splash.dataservice.ISplashService;
import com.yy.android.lib.net.YYNet;
import com.yy.android.yytracker.io.produce.db.TrackerDB;
import com.yy.android.yytracker.io.produce.db.TrackerLog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebugToolsTest {

    @After
    public void backToTheServersOwnHost() {
        // Runs after every test, failed or not, so a host left by the switch test never reaches
        // the next test.
        NetUtils.appUrl = TestFFApplication.server.getBaseUrl();
    }

    @Test
    public void theHostSwitchSendsTheNextStartsRequestsToTheChosenHost() throws Exception {
        // the stub server under another name, as a host saved earlier in the switch's history
        String host = "http://localhost:" + TestFFApplication.server.getPort() + "/";
        // The history is stored as a JSON array of host strings, and the switcher lists them as
        // children of rgHostsHistory.
        PreferenceUtils.getInstance().setStringSync("_custom_history_hosts", "[\"" + host + "\"]");
        Activity hosts = Robolectric.buildActivity(DebugHostActivity.class).setup().get();
        ((ViewGroup) hosts.findViewById(R.id.rgHostsHistory)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
        hosts.findViewById(R.id.btnSave).performClick();
        // The save writes the host at once; an unsaved host would come back as the empty default.
        assertEquals(host, PreferenceStorageUtils.getInstance().getChangeHost(""));
        // The save ends in AppUtils.relaunchApp(true) 500 ms later, whose System.exit would end this JVM:
        // the looper is not run again. The relaunched process reads the host at class load and builds its retrofit anew.
        NetUtils.appUrl = PreferenceStorageUtils.getInstance().getChangeHost("https://app.store.example/");
        BaseRetrofit.INSTANCE.getRetrofitForPath(YYNet.Companion.getInstance().getConfig().getBaseUrl())
                .create(ISplashService.class).getCountryConfig().subscribe(r -> { }, e -> { });
        // servedHosts records entries as host:port followed by a space and the path. Finding
        // localhost shows that the switched host name was used.
        String seen = "localhost:" + TestFFApplication.server.getPort() + " /gw/cf-client-config/v1/clientConfig";
        // Polls in real time, up to 200 × 25 ms (about 5 s), and never touches the main looper.
        for (int i = 0; i < 200 && !TestFFApplication.server.servedHosts().contains(seen); i++) Thread.sleep(25);
        assertTrue(TestFFApplication.server.servedHosts().contains(seen));
    }

    @Test
    public void theCookieViewerListsTheSessionCookies() throws Exception {
        // The cookie is put before the viewer opens, so it is among those the viewer lists.
        CookieHelper.putCookie("r_uid", "4242");
        Activity viewer = Robolectric.buildActivity(CookieShowActivity.class).setup().get();
        // entries after the first keep the space that follows ";" in the cookie string
        waitUntil("the cookies", () -> texts(viewer).stream().anyMatch(t -> t.trim().equals("r_uid")) && texts(viewer).contains("4242"));
    }

    @Test
    public void theTrackerViewerCountsTheStoredEvents() throws Exception {
        TrackerLog log = new TrackerLog();
        log.setId("debug-view-1");
        log.setContent("{\"et\":\"click\"}");
        // the tracker's database is used off the main thread, as the tracker does
        ExecutorService io = Executors.newSingleThreadExecutor();
        int stored = io.submit(() -> {
            TrackerDB.INSTANCE.getDatabase().logDao().insert(Collections.singletonList(log));
            return TrackerDB.INSTANCE.getDatabase().logDao().count();
        }).get();
        io.shutdown();
        // At least one row exists, but other rows may be there too, so the viewer is checked
        // against this exact count.
        assertTrue(stored >= 1);
        Activity viewer = Robolectric.buildActivity(YYTrackerDebugActivity.class).setup().get();
        TextView count = viewer.findViewById(R.id.view0);
        // The viewer prints the count followed by a unit character.
        waitUntil("the count", () -> count.getText().toString().contains(stored + "条"));
    }
}
