/*
 * Opens the country picker by its deep link and picks a country by its visible text. The first
 * test listens on the default EventBus for the SelectCountryEvent the picker posts. The second
 * starts MainActivity first, then checks that only a country other than the current one finishes
 * it and starts a new MainActivity.
 */
package club.daltelio.ui.setting;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import club.daltelio.events.SelectCountryEvent;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectCountryTest {
    public static class Posted {
        final List<SelectCountryEvent> events = new ArrayList<>();

        @Subscribe
        public void on(SelectCountryEvent e) {
            events.add(e);
        }
    }

    @Test
    public void choosingACountryPostsItAndCloses() throws Exception {
        Posted posted = new Posted();
        // Registered before the screen opens so no event is posted before anyone listens, and
        // unregistered in finally so the default bus does not keep it for later tests.
        EventBus.getDefault().register(posted);
        try {
            Activity countries = open(SelCountryActivity.class, "cfprime://club/select_country");
            waitUntil("the countries", () -> texts(countries).contains("United States"));
            assertTrue(texts(countries).contains("United Kingdom"));
            clickText(countries, "United States");
            waitUntil("the chosen country", () -> !posted.events.isEmpty());
            // The event carries the country name and its code, "United States" and "us".
            assertArrayEquals(new String[]{"United States", "us"}, posted.events.get(0).getCountryCodes());
            assertTrue(countries.isFinishing());
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void onlyADifferentCountryRestartsTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Activity same = open(SelCountryActivity.class, "cfprime://club/select_country");
        waitUntil("the countries", () -> texts(same).contains("United Kingdom"));
        // United Kingdom is the country already chosen, so picking it only closes the picker.
        clickText(same, "United Kingdom");
        assertTrue(same.isFinishing());
        assertFalse("choosing the country already chosen restarted the main screen", main.isFinishing());

        Activity other = open(SelCountryActivity.class, "cfprime://club/select_country");
        waitUntil("the countries", () -> texts(other).contains("United States"));
        clickText(other, "United States");
        // A different country finishes the existing main screen and starts a new one.
        assertTrue(main.isFinishing());
        assertNotNull("the main screen was started again", AppLooper.awaitStarted(MainActivity.class));
    }
}
