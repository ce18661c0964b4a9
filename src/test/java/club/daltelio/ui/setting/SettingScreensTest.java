/*
 * Exercises the language picker and the state and city pickers by opening them through deep links
 * and clicking items by text. A Posted subscriber is registered on the default EventBus before
 * each test and removed after it, collecting the country and city-or-state events the pickers
 * post. The language test rebuilds MainActivity from the restart intent to read its locale. The
 * city tests find list items through a recursive walk of the window's views.
 */
package club.daltelio.ui.setting;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import club.daltelio.R;
import club.daltelio.baselibrary.language.LanguageUtils;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.events.SelectCountryEvent;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.main.MainActivity;
import club.daltelio.ui.selectcity.events.SelectCityOrStateEvent;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingScreensTest {
    /** What the screens post for the pages that asked. */
    public static class Posted {
        /**
         * Both event types go into one list in posting order, so each test casts the entry it
         * expects.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(SelectCountryEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(SelectCityOrStateEvent e) {
            events.add(e);
        }
    }

    private final Posted posted = new Posted();

    /**
     * Registering per test and unregistering after keeps the default bus, a singleton shared
     * across tests, free of old subscribers.
     */
    @Before
    public void listen() {
        EventBus.getDefault().register(posted);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void choosingALanguageRestartsTheMainScreenInIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Activity languages = open(SelectLanguageActivity.class, "cfprime://club/select_language");
        // The languages come from the server, so the list is ready only once Spanish appears.
        waitUntil("the server's languages", () -> texts(languages).contains("Spanish"));
        clickText(languages, "Spanish");
        assertTrue(languages.isFinishing());
        assertTrue(main.isFinishing());
        Intent restart = AppLooper.awaitStarted(MainActivity.class);
        assertNotNull("the main screen was started again", restart);
        // Building the restarted activity from its intent shows the locale a fresh start gets: es.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("es", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", PreferenceStorageUtils.getInstance().getAppSelectedLanguage());
        LanguageUtils.setLanguage("en"); // the app's language outlives a test in this JVM
    }

    @Test
    public void statesAndCitiesComeFromTheServerAndTheChoiceIsPosted() throws Exception {
        // country_id=2 asks for that country's states; picking one posts a SelectCityOrStateEvent
        // whose info JSON the test reads.
        Activity states = open(club.daltelio.ui.selectcity.SelectCityActivity.class, "cfprime://club/select_state?country_id=2");
        waitUntil("the states", () -> texts(states).contains("Scotland"));
        clickText(states, "Scotland");
        waitUntil("the chosen state", () -> !posted.events.isEmpty());
        SelectCityOrStateEvent chosen = (SelectCityOrStateEvent) posted.events.get(0);
        // The chosen state sits under "state" in the event's info, with name Scotland and id 2.
        assertEquals("Scotland", chosen.getInfo().getAsJsonObject("state").get("name").getAsString());
        assertEquals(2, chosen.getInfo().getAsJsonObject("state").get("id").getAsInt());

        // state_id=1 limits the list to one state's cities and city_name marks Leeds as the
        // current choice, so Edinburgh is absent.
        Activity cities = open(club.daltelio.ui.selectcity.SelectCityActivity.class, "cfprime://club/select_city?country_id=2&state_id=1&city_name=Leeds");
        waitUntil("England's cities", () -> texts(cities).contains("Leeds"));
        assertFalse(texts(cities).contains("Edinburgh"));
        TextView leeds = findItem(cities, "Leeds");
        assertTrue("the city given is shown as chosen", leeds.isSelected());
    }

    @Test
    public void searchFindsCitiesOfAllStates() throws Exception {
        Activity cities = open(club.daltelio.ui.selectcity.SelectCityActivity.class, "cfprime://club/select_city?country_id=2");
        waitUntil("the cities", () -> texts(cities).contains("Bristol"));
        ((EditText) cities.findViewById(R.id.search)).setText("GLA");
        waitUntil("the search result", () -> texts(cities).contains("Glasgow"));
        ((EditText) cities.findViewById(R.id.search)).setText("zzz");
        // A query that matches nothing shows the no_result view.
        waitUntil("no result", () -> cities.findViewById(R.id.no_result).isShown());
    }

    /**
     * Returns the first TextView with id item whose text equals the given text. contentEquals
     * compares against whatever CharSequence the view holds, styled or plain, and no match fails
     * the test.
     */
    private static TextView findItem(Activity activity, String text) {
        for (android.view.View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && v.getId() == R.id.item && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Builds a pre-order list of a view and all its descendants by recursing through each
     * ViewGroup's children.
     */
    private static List<android.view.View> all(android.view.View view) {
        List<android.view.View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
