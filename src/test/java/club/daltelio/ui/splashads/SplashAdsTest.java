/*
 * Covers the two ways an ad is picked from the server's list, plus the full flow from fetch to
 * display. The strategy tests build SplashAdsData in memory and steer OrderStrategy through the
 * stored index of the last shown ad. The end-to-end test puts one ad into the stub server and lets
 * the presenter fetch the config and cache the image. It then launches the splash screen, follows
 * it into the main screen, and watches the splash dialog show the ad and close.
 */
package club.daltelio.ui.splashads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static club.daltelio.media.MediaTestSupport.waitUntil;

import android.content.Intent;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.TestFFApplication;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.splash.SplashActivity;
import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;
import club.daltelio.ui.splashads.presenter.OrderStrategy;
import club.daltelio.ui.splashads.presenter.RandomStrategy;
import club.daltelio.ui.splashads.presenter.SplashAdsPresenter;
import club.daltelio.utils.MDFive;
import club.daltelio.utils.StorageUtils;
import club.daltelio.widget.SplashDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.Arrays;

/**
 * Splash ads: the ad config is fetched and its image cached; on the next launch the splash dialog
 * over the main screen shows the due ad, counts down and closes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashAdsTest {

    @After
    public void clearAds() {
        // Resets the stub server's ad list to an empty array so later tests see no ads.
        TestFFApplication.server.store.misc.add("splashAds", new JsonArray());
    }

    /**
     * Builds an ad that is live from time 0 until expireAt and shows for three seconds.
     */
    private static SplashAdsItemData item(String url, int weight, long expireAt) {
        SplashAdsItemData item = new SplashAdsItemData();
        item.imageUrl = url;
        item.weight = weight;
        item.startAt = 0;
        item.expireAt = expireAt;
        item.showSeconds = 3;
        return item;
    }

    private static SplashAdsData data(String strategy, SplashAdsItemData... items) {
        SplashAdsData data = new SplashAdsData();
        data.strategy = strategy;
        data.list = Arrays.asList(items);
        return data;
    }

    @Test
    public void orderStrategyRotatesPastTheShownAdAndSkipsExpiredOnes() {
        long future = System.currentTimeMillis() + 60_000;
        // "b" expires 1 ms after the epoch, so it is long past, while "a" and "c" stay live for
        // another minute.
        SplashAdsData data = data("order", item("a", 1, future), item("b", 1, 1), item("c", 1, future));
        // Index 0 records "a" as last shown, so the order strategy looks onward from position 1.
        PreferenceStorageUtils.getInstance().setShowAdsItemIndex(0);
        // After "a" comes "b", which has expired, so "c" is next.
        assertEquals("c", new OrderStrategy().pickAd(data).imageUrl);
        // With index 2, the last item, the search wraps to the start and picks "a".
        PreferenceStorageUtils.getInstance().setShowAdsItemIndex(2);
        assertEquals("a", new OrderStrategy().pickAd(data).imageUrl);
        // An empty list from the server has nothing to pick.
        assertNull(new OrderStrategy().pickAd(data("order")));
    }

    @Test
    public void randomStrategyFollowsTheWeights() {
        long future = System.currentTimeMillis() + 60_000;
        // A weight of 0 must never be drawn, so across 20 picks only the weight-5 ad comes back.
        SplashAdsData data = data("weight", item("never", 0, future), item("always", 5, future));
        for (int i = 0; i < 20; i++) {
            assertEquals("always", new RandomStrategy().pickAd(data).imageUrl);
        }
        // The only ad has expired, so the random strategy has nothing to return.
        assertNull(new RandomStrategy().pickAd(data("weight", item("gone", 5, 1))));
    }

    @Test
    public void aDueAdIsShownOverTheMainScreenOnTheNextLaunchAndThenCloses() throws Exception {
        String imageUrl = TestFFApplication.server.getBaseUrl() + "files/seed/ad.png";
        JsonObject ad = new JsonObject();
        ad.addProperty("imageUrl", imageUrl);
        ad.addProperty("jumpUrl", "");
        ad.addProperty("startAt", 0L);
        // The ad is live for the next hour and shows for one second, which the skip label check
        // and the close below rely on.
        ad.addProperty("expireAt", System.currentTimeMillis() + 3_600_000L);
        ad.addProperty("showSeconds", 1);
        ad.addProperty("weight", 1);
        JsonArray ads = new JsonArray();
        ads.add(ad);
        TestFFApplication.server.store.misc.add("splashAds", ads);
        PreferenceStorageUtils.getInstance().setSelectGender("F");
        CookieHelper.syncGender();

        // Fetches the config from the stub server and downloads its image in the background.
        new SplashAdsPresenter().loadSplashAds();
        // The cached image is named by the MD5 of its URL inside the ads directory, so its
        // existence shows the download finished.
        File image = new File(StorageUtils.getAdsPath(RuntimeEnvironment.getApplication()), MDFive.md5ForString(imageUrl));
        assertTrue("ad image cached", AppLooper.await(image::exists));
        // With the image cached and the ad in date, the presenter now reports an ad available for
        // the next launch.
        assertNotNull(SplashAdsPresenter.Companion.getAvailableAd(RuntimeEnvironment.getApplication()));

        // A launcher intent, as from the home screen. The splash screen then starts the main
        // screen, which AppLooper.awaitStarted captures.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent main = AppLooper.awaitStarted(MainActivity.class);
        assertNotNull("main opens behind the splash", main);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        SplashDialog splash = MainActivity.Companion.getSplashDialog();
        waitUntil("the ad over the main screen", () -> splash.getView() != null);
        // The skip button's text ends with "1", the ad's showSeconds.
        assertTrue(((TextView) splash.requireView().findViewById(R.id.skip)).getText().toString().endsWith("1"));
        // After its one second, the dialog closes and no splash is reported as showing.
        waitUntil("the ad's one second", () -> !SplashDialog.Companion.isSplashShowing());
    }
}
