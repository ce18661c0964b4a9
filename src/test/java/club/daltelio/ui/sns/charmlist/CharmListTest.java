/*
 * Seeds liked notes straight into the Store with chosen timestamps, opens a ranking activity and
 * reads the charm values shown in its top three places. liked puts likes in this week or last
 * week, and weekStart gives the week boundary. top lays out the list and returns a place's text,
 * or null while that place is missing or hidden, which is what the tests poll on.
 */
package club.daltelio.ui.sns.charmlist;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.newNote;
import static club.daltelio.ui.sns.SnsTestData.newUser;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The weekly charm ranking (/social_charm_top_list and /last_social_charm_top_list): users are
 * ordered by the likes their notes got in that week.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CharmListTest {

    /** A note by the user that got {@code likes} likes (from made-up readers) at {@code at}. */
    private static void liked(Store.User by, int likes, long at) {
        Store.Note n = newNote(by, at);
        // Store.likes maps a note id to (reader id, time). Each reader id comes from nextId, so
        // every like is a distinct entry and the count equals likes.
        Map<Long, Long> m = store().likes.computeIfAbsent(n.id, k -> new ConcurrentHashMap<>());
        for (int i = 0; i < likes; i++) m.put(store().nextId(), at);
    }

    /** The charm value shown in one of the three top places of the page's header. */
    private static String top(Activity page, int place) {
        // The list is laid out 5000 pixels tall so its header, which holds the three places, is
        // measured and bound before it is searched.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View slot = list.findViewById(place);
        // A place that is absent or not VISIBLE counts as empty, so the await keeps polling.
        if (slot == null || slot.getVisibility() != View.VISIBLE) return null;
        return ((TextView) slot.findViewById(R.id.tv_charm_value)).getText().toString();
    }

    /**
     * Returns midnight UTC on a Monday, in epoch milliseconds. For back = 1 it takes this week's
     * Monday, moves one week back and multiplies the epoch day by 86,400,000; the tests add
     * 3,600,000 to land at 01:00 that Monday.
     */
    private static long weekStart(int back) {
        return LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY).minusWeeks(back).toEpochDay() * 86_400_000L;
    }

    @Test
    public void thisWeeksRankingPutsTheMostLikedUserFirst() throws Exception {
        // The viewer is a separate account with no notes, signed in through its Authorization
        // cookie.
        CookieHelper.putCookie("Authorization", store().openSession(newUser("Viewer").uid));
        Store.User star = newUser("Star");
        Store.User second = newUser("Second");
        liked(star, 6000, System.currentTimeMillis());
        liked(second, 5500, System.currentTimeMillis());
        // The likes on Old's note fall in last week, so they must not count in this week's
        // ranking.
        liked(newUser("Old"), 4500, weekStart(1) + 3_600_000L);

        Activity page = Robolectric.buildActivity(CurrentCharmListActivity.class).setup().visible().get();
        await(() -> top(page, R.id.top_layout_1) != null);
        // The expected text comes from the app's own string resource, with the like count as the
        // charm value.
        assertEquals(page.getString(R.string.charisma_score, 6000), top(page, R.id.top_layout_1));
        assertEquals(page.getString(R.string.charisma_score, 5500), top(page, R.id.top_layout_2));
    }

    @Test
    public void lastWeeksRankingCountsOnlyLastWeeksLikes() throws Exception {
        CookieHelper.putCookie("Authorization", store().openSession(newUser("Viewer").uid));
        // The likes on Now's note fall in this week and are left out of last week's ranking.
        liked(newUser("Now"), 4000, System.currentTimeMillis());
        liked(newUser("Then"), 5000, weekStart(1) + 3_600_000L);

        Activity page = Robolectric.buildActivity(LastCharmListActivity.class).setup().visible().get();
        await(() -> top(page, R.id.top_layout_1) != null);
        assertEquals(page.getString(R.string.charisma_score, 5000), top(page, R.id.top_layout_1));
        // the podium shows only ranked users
        assertEquals(null, top(page, R.id.top_layout_3));
    }
}
