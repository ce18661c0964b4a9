/*
 * Checks that a forced one-id refresh fetches the id the stub server issues for the device id in
 * the android_id cookie, and that an unforced refresh right afterwards sends nothing. The test
 * first lets the app's own startup refresh finish, then clears the static in-progress flag through
 * reflection, forces a refresh for one device and polls until the local id matches the server's.
 * It then switches the cookie and confirms that an unforced refresh inside the cooldown neither
 * reaches the server nor changes the id.
 */
package com.yy.android.yytracker.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one id of a device: asked through the app's HTTP layer (BaseRetrofit with its interceptor,
 * which sends the android_id cookie as Client-Basic device_id), kept by the stub server per device.
 */
@RunWith(RobolectricTestRunner.class)
public class OneIdTest {

    /**
     * The stub server's record of one ids it has issued, keyed by device id; a key is present only
     * once a request for that device arrived.
     */
    private final Map<String, String> served = TestFFApplication.server.store.oneIds;

    /** Lets the app's threads and main looper (where the HTTP layer answers) run for a while. */
    private static void run(int ms) throws InterruptedException {
        // Integer division sets the number of rounds: run(1500) gives 30 rounds of idle plus a 50
        // ms sleep, and run(100) gives 2.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void forcedRefreshGetsTheServersIdForThisDeviceAndCooldownHoldsTheNextOne() throws Exception {
        run(1500); // the refresh the app starts at boot ends first
        // one started by an earlier test in this JVM answers to that test's main looper, now gone
        Field refreshing = ONEID.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        ((AtomicBoolean) refreshing.get(null)).set(false);
        CookieHelper.putCookie("android_id", "dev-one");
        ONEID.INSTANCE.refreshOneId2(true);
        // Polls for up to 100 rounds of about 100 ms each, roughly 10 seconds, stopping once the
        // server holds an id for dev-one and that id equals the local one.
        for (int i = 0; i < 100 && !(served.containsKey("dev-one") && served.get("dev-one").equals(ONEID.getOneId())); i++) run(100);

        assertTrue(served.containsKey("dev-one"));
        assertEquals(served.get("dev-one"), ONEID.getOneId());

        // inside the cooldown an unforced refresh asks nothing
        CookieHelper.putCookie("android_id", "dev-two");
        ONEID.INSTANCE.refreshOneId2(false);
        run(500);
        // Half a second is left for any request to arrive; no entry for dev-two means none was
        // made.
        assertFalse(served.containsKey("dev-two"));
        assertEquals(served.get("dev-one"), ONEID.getOneId());
    }
}
