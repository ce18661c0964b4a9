/*
 * Drives DeferredAppLinkManager on a real MainActivity with two deferred links waiting. One is a
 * referrer stored in preferences; the other is a first-open answer the stub server keeps under the
 * device's user-agent string. The test waits until the server has consumed the first-open entry
 * and lets background work settle. It then checks that the stored referrer link became the source
 * cookie and that the stored referrer was cleared.
 */
package club.daltelio.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.TestFFApplication;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.main.MainActivity;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Locale;

/**
 * Deferred deep links: on the main screen the sources (stored Adjust referrer, the server's
 * first-open answer, ...) are asked, and only the first link found is opened.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeferredAppLinkTest {

    @Test
    public void theFirstDeferredLinkWinsAndIsOpenedOnce() throws Exception {
        String adjustLink = "cfprime://club/sns?from=adjust";
        String locale = FFApplication.getInstance().getLocale();
        // Rebuilds the user-agent string, falling back to the default locale when the app locale
        // is empty. The server's entry is found only if this string matches exactly.
        String userAgent = "(Android " + Build.VERSION.RELEASE + "; "
                + (locale.isEmpty() ? Locale.getDefault().toString() : locale) + "; " + Build.MODEL
                + "; Build/" + Build.ID + "; Proxy)";
        TestFFApplication.server.store.misc.getAsJsonObject("firstOpen")
                .add(userAgent, new JsonPrimitive("cfprime://club/sns?from=first_open"));
        PreferenceStorageUtils.getInstance().setAdjustAdsReferrer(adjustLink);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        new DeferredAppLinkManager(main).handleAppLink(main, true);

        assertTrue("first open asked", AppLooper.await(() ->
                !TestFFApplication.server.store.misc.getAsJsonObject("firstOpen").has(userAgent)));
        // Half a second more, so the answers can be handled on the main thread after the server
        // replied.
        AppLooper.settle(500);
        // the whole link is the cookie value (getCookie2 reads only up to the next '=')
        assertTrue(CookieHelper.getAllCookies().contains("source=" + adjustLink));
        // The empty referrer shows that the stored link was consumed and cannot be opened again.
        assertEquals("", PreferenceStorageUtils.getInstance().getAdjustAdsReferrer());
    }
}
