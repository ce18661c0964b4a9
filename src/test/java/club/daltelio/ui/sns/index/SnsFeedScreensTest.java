/*
 * Exercises the feed screens against the stub server. Each test seeds users and notes into the
 * shared store and opens SnsListActivity or SnsDetailActivity with the extras the router would
 * set. It waits for data to appear in a tab's adapter, then clicks real views or drives the
 * refresh layout. Helpers find a tab among the child fragments of the activity's fragments, pull
 * note ids from adapter rows that may mix notes with other rows, and force the RecyclerView to lay
 * out a card so its buttons can be clicked. Server effects are checked in the store (likes,
 * follows, notes) and in the server's list of served paths.
 */
package club.daltelio.ui.sns.index;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.newNote;
import static club.daltelio.ui.sns.SnsTestData.newUser;
import static club.daltelio.ui.sns.SnsTestData.signIn;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.stubserver.Store;
import club.daltelio.stubserver.StubServer;
import club.daltelio.ui.AppLooper;
import club.daltelio.ui.sns.common.fragments.BaseSnsListFragment;
import club.daltelio.ui.sns.index.discover.DiscoverFragment;
import club.daltelio.ui.sns.index.fragments.FollowingSnsFragment;
import club.daltelio.ui.sns.index.fragments.PopularSnsFragment;
import club.daltelio.ui.sns.index.model.SnsNote;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The social feed as the user meets it: the /sns screen with its Popular, Discover and Following
 * tabs, the card buttons, and the note detail page, all against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SnsFeedScreensTest {

    /**
     * With the looper paused, posted work such as view updates runs only when this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens /sns as the router does: SnsListActivity hosting the feed. */
    private static SnsListActivity openFeed() {
        // Carries the router url and page name extras that a route to /sns would set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsListActivity.class)
                .putExtra("router_page_url", "cfprime://club/sns")
                .putExtra("router_page_name", "sns");
        return Robolectric.buildActivity(SnsListActivity.class, intent).setup().visible().get();
    }

    /**
     * Searches one level down, in the child fragment manager of each top-level fragment, so a tab
     * added straight to the activity is not found; throws AssertionError if no fragment matches.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F tab(SnsListActivity activity, Class<F> type) {
        for (Fragment host : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) return (F) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Keeps only SnsNote rows, in list order, skipping any other row type.
     */
    private static List<Long> noteIds(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object o : items) if (o instanceof SnsNote) ids.add(((SnsNote) o).getNoteId());
        return ids;
    }

    private static List<Long> shown(BaseSnsListFragment f) {
        return noteIds(f.getAdapter().getData());
    }

    /** The card of a note, laid out in the tab's list. */
    private static View card(BaseSnsListFragment f, long noteId) {
        return card(f.requireView().findViewById(R.id.refresh_recycler_view), f.getAdapter().getData(), noteId);
    }

    /**
     * Scrolls to the note's row, then measures and lays the list out at 1080 by 20000 pixels so
     * that a holder for that position is bound; fails if none is.
     */
    private static View card(RecyclerView list, List<?> rows, long noteId) {
        // noteOf throws when the note is absent, so pos is never -1 here.
        int pos = rows.indexOf(noteOf(rows, noteId));
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("card of " + noteId, holder);
        return holder.itemView;
    }

    private static SnsNote noteOf(BaseSnsListFragment f, long noteId) {
        return noteOf(f.getAdapter().getData(), noteId);
    }

    /**
     * Matches by note id and throws AssertionError rather than returning null.
     */
    private static SnsNote noteOf(List<?> rows, long noteId) {
        for (Object o : rows) {
            if (o instanceof SnsNote && ((SnsNote) o).getNoteId() == noteId) return (SnsNote) o;
        }
        throw new AssertionError("note " + noteId + " not listed");
    }

    @Test
    public void popularTabListsTheServersNotesAndLoadsTheNextPage() throws Exception {
        signIn(newUser("Reader"));
        Store.User author = newUser("Poster");
        long now = System.currentTimeMillis();
        // 22 notes with rising timestamps, more than the first page of 20.
        for (int i = 0; i < 22; i++) newNote(author, now + i);
        // The store may already hold notes from earlier tests, so the total is read to cap the
        // expected second-page count.
        int total = store().notes.size();

        SnsListActivity activity = openFeed();
        PopularSnsFragment popular = tab(activity, PopularSnsFragment.class);
        // The first page shows 20 notes.
        await(() -> shown(popular).size() == 20);

        popular.requireView().<SmartRefreshLayout>findViewById(R.id.sns_list_refreshLayout).autoLoadMore();
        // After load-more: up to 40, or fewer if the store holds less; with 22 notes in all, 22.
        await(() -> shown(popular).size() == Math.min(40, total));
        // No note is listed twice across the two pages.
        assertEquals(shown(popular).size(), new java.util.HashSet<>(shown(popular)).size());
        assertTrue(TestFFApplication.server.servedPaths().contains("POST /club-sns/sns/note/getList.do"));
    }

    @Test
    public void likeAndFollowOnACardReachTheServer() throws Exception {
        Store.User me = signIn(newUser("Fan"));
        Store.User author = newUser("Star");
        // Timestamp an hour ahead of now.
        Store.Note note = newNote(author, System.currentTimeMillis() + 3_600_000L);
        // Six likes, from the author and five other users, go straight into the store's like map,
        // keyed by note id and then uid.
        store().likes.computeIfAbsent(note.id, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(author.uid, 1L);
        for (int i = 0; i < 5; i++) {
            Store.User other = newUser("L");
            store().likes.get(note.id).put(other.uid, 1L);
        }

        SnsListActivity activity = openFeed();
        PopularSnsFragment popular = tab(activity, PopularSnsFragment.class);
        await(() -> shown(popular).contains(note.id));

        // Like button on the card; the server must record the like and the listed note's isLiked
        // must turn to 1.
        card(popular, note.id).findViewById(R.id.sns_like).performClick();
        await(() -> store().isLiked(note.id, me.uid));
        assertEquals(1, noteOf(popular, note.id).isLiked());

        // The card is fetched afresh after the like, since its view may have been rebound; the
        // follow button must be visible and read Follow.
        View follow = card(popular, note.id).findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("Follow", ((TextView) follow).getText().toString());
        follow.performClick();
        await(() -> store().isFollowing(me.uid, author.uid));
    }

    @Test
    public void deletingOwnNoteFromItsCardRemovesItFromServerAndList() throws Exception {
        Store.User me = signIn(newUser("Owner"));
        Store.Note mine = newNote(me, System.currentTimeMillis() + 7_200_000L);
        // Nine likes on the user's own note.
        for (int i = 0; i < 9; i++) {
            store().likes.computeIfAbsent(mine.id, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(newUser("L").uid, 1L);
        }

        SnsListActivity activity = openFeed();
        PopularSnsFragment popular = tab(activity, PopularSnsFragment.class);
        await(() -> shown(popular).contains(mine.id));

        // More opens a popup; its confirm entry asks again in an alert dialog, whose positive
        // button performs the delete.
        card(popular, mine.id).findViewById(R.id.more).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(choose);
        choose.getContentView().findViewById(com.ixrera.R.id.confirm).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The note must leave the server store first, and then the adapter.
        await(() -> !store().notes.containsKey(mine.id));
        await(() -> !shown(popular).contains(mine.id));
    }

    @Test
    public void followingTabOfSomeoneWhoFollowsNobodyShowsItsEmptyState() throws Exception {
        signIn(newUser("Loner"));
        SnsListActivity activity = openFeed();
        FollowingSnsFragment following = tab(activity, FollowingSnsFragment.class);
        // The empty state counts as shown once the tab's content view is itself an item in the
        // adapter's data.
        await(() -> following.getAdapter().getData().contains(following.getContentView()));
        assertTrue(shown(following).isEmpty());
    }

    @Test
    public void discoverTabListsNotesNewestFirst() throws Exception {
        signIn(newUser("Browser"));
        Store.User author = newUser("Maker");
        // Ten notes one to ten seconds in the past, then one a day ahead that must head the list.
        for (int i = 1; i <= 10; i++) {
            newNote(author, System.currentTimeMillis() - i * 1000L);
        }
        Store.Note newest = newNote(author, System.currentTimeMillis() + 86_400_000L);

        SnsListActivity activity = openFeed();
        DiscoverFragment discover = tab(activity, DiscoverFragment.class);
        await(() -> !noteIds(discover.getAdapter().getData()).isEmpty());
        assertEquals(Long.valueOf(newest.id), noteIds(discover.getAdapter().getData()).get(0));
        assertTrue(TestFFApplication.server.servedPaths().contains("POST /club-sns/sns/note/getDiscoverList.do"));

        // A pull-to-refresh ends, and the next page still loads after it.
        SmartRefreshLayout refresh = discover.getRefreshLayout();
        // Refresh and load-more are each driven by moving the app looper's clock 3 seconds; the
        // refresh must be back to RefreshState.None before loading more, and more than 10 rows
        // must then be listed.
        refresh.autoRefresh();
        AppLooper.moveClock(3_000);
        assertEquals(RefreshState.None, refresh.getState());
        refresh.autoLoadMore();
        AppLooper.moveClock(3_000);
        await(() -> discover.getAdapter().getData().size() > 10);
    }

    @Test
    public void discoverTabShowsItsNotesWhenTheBannersFailToLoad() throws Exception {
        signIn(newUser("Offline"));
        Store.Note note = newNote(newUser("Poster"), System.currentTimeMillis() + 43_200_000L);
        // The banner route is swapped for one that throws an API error with status 500, and the
        // saved route is put back in finally so later tests get banners again.
        String path = "club-sns/sns/banner/getBannerList.do";
        StubServer.Route banners = TestFFApplication.server.routeAt(path);
        TestFFApplication.server.route(path, c -> { throw new StubServer.ApiError(500, 500, "down"); });
        try {
            DiscoverFragment discover = tab(openFeed(), DiscoverFragment.class);
            await(() -> noteIds(discover.getAdapter().getData()).contains(note.id));
            // The card must lay out, not only be present in the data.
            card(discover.getRecyclerView(), discover.getAdapter().getData(), note.id);
        } finally {
            TestFFApplication.server.route(path, banners);
        }
    }

    @Test
    public void noteDetailOpenedByIdShowsTheNoteUnderItsAuthorsName() throws Exception {
        signIn(newUser("Visitor"));
        Store.User author = newUser("Writer");
        Store.Note note = newNote(author, System.currentTimeMillis());

        // Opened by id: both the router URL and the note_id extra carry the id as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsDetailActivity.class)
                .putExtra("router_page_url", "cfprime://club/sns_detail?note_id=" + note.id)
                .putExtra("router_page_name", "sns_detail")
                .putExtra("note_id", String.valueOf(note.id));
        SnsDetailActivity detail = Robolectric.buildActivity(SnsDetailActivity.class, intent).setup().visible().get();
        RecyclerView list = detail.findViewById(R.id.sns_detail_rlv_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The title bar shows the author's nickname.
        assertEquals(author.nickname, ((club.daltelio.widget.CustomTitleLinearLayout) detail.findViewById(R.id.sns_detail_title)).getTitleCenter());
    }

    @Test
    public void noteDetailOpenedWithTheNoteInHandShowsItWithoutLoading() throws Exception {
        signIn(newUser("Tapper"));
        Store.User author = newUser("Shown");
        // A note built locally by Gson, with an id from the store's counter, rather than one
        // created through newNote.
        SnsNote note = new com.google.gson.Gson().fromJson("{\"noteId\":" + store().nextId() + ",\"uid\":" + author.uid
                + ",\"userName\":\"" + author.nickname + "\",\"noteType\":1,\"isLiked\":0,\"creator\":{\"uid\":" + author.uid + "}}", SnsNote.class);
        // Count of getInfo calls so far, used to prove that opening the page adds none.
        long served = TestFFApplication.server.servedPaths().stream().filter(p -> p.endsWith("note/getInfo.do")).count();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsDetailActivity.class).putExtra("intent_data", note);
        SnsDetailActivity detail = Robolectric.buildActivity(SnsDetailActivity.class, intent).setup().visible().get();
        idle();
        RecyclerView list = detail.findViewById(R.id.sns_detail_rlv_list);
        // Exactly one row, the loading view hidden, and the getInfo count unchanged.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.sns_detail_loading).getVisibility());
        assertEquals(served, TestFFApplication.server.servedPaths().stream().filter(p -> p.endsWith("note/getInfo.do")).count());
    }
}
