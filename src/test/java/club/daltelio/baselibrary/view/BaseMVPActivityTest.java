/*
 * Opens the state/city picker with the extras its routes give and checks what its base class does
 * with them. `open` builds the intent that both route tests reuse. The first two tests check that
 * the presenter is created and exposed through both the getter and the field, and that the page
 * name picks the title. The third test clears the toast helper's cached toast, calls it from a
 * worker thread, then runs the main looper so any posted work shows the toast.
 */
package club.daltelio.baselibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.ui.selectcity.SelectCityActivity;
import club.daltelio.ui.selectcity.SelectCityPresenter;
import club.daltelio.widget.CustomTitleLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A screen built on BaseMVPActivity (the state/city picker), opened with the extras its routes
 * give it: the base class binds them, creates and attaches the presenter, and the title bar shows
 * the title that goes with them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BaseMVPActivityTest {

    /** Opens the picker as the router opens /select_city or /select_state. */
    private static SelectCityActivity open(String pageName) {
        // Both routes carry the same extras; only the page name and the URL built from it differ,
        // so the title can only depend on those. `country_id` is put as an int, so it arrives as
        // an Integer extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class)
                .putExtra("router_page_url", "cfprime://club/" + pageName)
                .putExtra("router_page_name", pageName)
                .putExtra("country_id", 2);
        // `setup()` runs create, start, post-create, resume and visible, so the presenter and the
        // title bar are ready before `get()` returns the activity.
        return Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
    }

    @Test
    public void screenHasItsPresenterAndShowsTheTitleItWasGiven() {
        SelectCityActivity activity = open("select_city");

        assertTrue(activity.getPresenter() instanceof SelectCityPresenter);
        // `assertSame` proves the getter and the field hold the same object, not two presenters
        // made separately.
        assertSame(activity.getPresenter(), activity.presenter);
        CustomTitleLinearLayout header = activity.findViewById(R.id.header);
        // The title is compared with the resolved string resource, so the test does not depend on
        // the translation.
        assertEquals(activity.getString(R.string.select_city), header.getTitleCenter());
    }

    @Test
    public void otherRouteGivesTheOtherTitle() {
        // The same picker opened as `select_state` must switch to the state title, so the header
        // cannot be a fixed value.
        SelectCityActivity activity = open("select_state");

        CustomTitleLinearLayout header = activity.findViewById(R.id.header);
        assertEquals(activity.getString(R.string.select_state), header.getTitleCenter());
    }

    @Test
    public void aToastAskedForFromABackgroundThreadIsShown() throws Exception {
        // no toast made yet, as at a fresh start of the app
        Field cached = ToastUtils.class.getDeclaredField("currentToast");
        // The field is private and static, so reflection with `setAccessible` is needed, and
        // `set(null, …)` needs no instance.
        cached.setAccessible(true);
        // The cache is cleared so `showText` must create a toast on the worker thread, not reuse
        // one left by an earlier test.
        cached.set(null, null);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> ToastUtils.showText("Address saved"));
        // An exception thrown on the worker would not fail the test by itself, so the handler
        // keeps it for the assertion below.
        worker.setUncaughtExceptionHandler((t, e) -> thrown.set(e));
        worker.start();
        // `join` makes sure the worker has finished, and its handler has run, before the looper is
        // run and the results are read.
        worker.join();
        // With a paused looper, work posted to the main thread waits until `idle()`, so the toast
        // can only appear after this call.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(thrown.get());
        assertEquals("Address saved", ShadowToast.getTextOfLatestToast());
    }
}
