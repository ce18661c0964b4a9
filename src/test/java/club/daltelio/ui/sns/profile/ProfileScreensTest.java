/*
 * Robolectric tests of the profile screens. Each test builds users, notes, follows and likes
 * directly in the stub store, signs in a separate viewer, and then opens the screens and waits for
 * the data they load. follow and the likes entries write the store's nested maps, which the
 * follower and liked lists read. listOf finds a tab's list through the activity's fragments and
 * returns null until the tab has a view, so it can be polled inside await. Screens started by a
 * tap are not launched by Robolectric, so each next activity is built from the intent the shadow
 * recorded.
 */
package club.daltelio.ui.sns.profile;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.newNote;
import static club.daltelio.ui.sns.SnsTestData.newUser;
import static club.daltelio.ui.sns.SnsTestData.showsRows;
import static club.daltelio.ui.sns.SnsTestData.signIn;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.profile.fragments.SnsUserCenterLikesListFragment;
import club.daltelio.ui.sns.profile.fragments.SnsUserCenterPostsListFragment;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.review.ReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's profile (/sns_user_center?uid=) with its notes and counts, the follower list it opens,
 * and the notes a user liked.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileScreensTest {

    /**
     * The follows map is keyed by the follower's uid, and its inner map by the followed uid, with
     * a time as value. computeIfAbsent creates the inner map on the first follow; following the
     * same user again only overwrites the time, so it stays one entry.
     */
    private static void follow(Store.User who, Store.User whom) {
        store().follows.computeIfAbsent(who.uid, k -> new ConcurrentHashMap<>()).put(whom.uid, System.currentTimeMillis());
    }

    /**
     * Casts to TextView, so the id must name one.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list of the profile's Posts or Liked tab. */
    private static RecyclerView listOf(SnsUserCenterActivity page, Class<? extends Fragment> tab) {
        // Both tabs are fragments of the activity. A fragment that exists but has no view yet is
        // skipped, so the result stays null until the tab's layout is inflated.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.fragment_sns_user_center_list_recycler);
            }
        }
        return null;
    }

    @Test
    public void profileShowsTheUsersNotesAndCountsAndOpensTheirFollowers() throws Exception {
        // The viewer is a different user from the one shown, so the profile is someone else's and
        // offers the follow button checked at the end.
        signIn(newUser("Guest"));
        Store.User author = newUser("Poet");
        newNote(author, System.currentTimeMillis());
        newNote(author, System.currentTimeMillis());
        Store.User fan = newUser("Fan");
        // Fan follows Poet, so Poet has 1 follower and follows 0 users.
        follow(fan, author);
        Store.Note liked = newNote(fan, System.currentTimeMillis());
        // The likes map is keyed by note id, with the liker's uid inside. Poet liking Fan's note
        // gives Poet's Liked tab its row.
        store().likes.computeIfAbsent(liked.id, k -> new ConcurrentHashMap<>()).put(author.uid, System.currentTimeMillis());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsUserCenterActivity.class)
                .putExtra("uid", author.uid);
        SnsUserCenterActivity page = Robolectric.buildActivity(SnsUserCenterActivity.class, intent).setup().visible().get();
        // The name is set when the profile data has loaded, so the counters are read only after it
        // appears.
        await(() -> author.nickname.equals(text(page, R.id.sns_user_center_info_txt_name)));
        assertEquals("1", text(page, R.id.sns_user_center_info_txt_follower));
        assertEquals("0", text(page, R.id.sns_user_center_info_txt_following));
        // the notes under Posts and what the user liked under Liked show as rows, and a row opens its note
        await(() -> showsRows(listOf(page, SnsUserCenterPostsListFragment.class)));
        await(() -> showsRows(listOf(page, SnsUserCenterLikesListFragment.class)));
        // Tapping the first post row's comment view starts the review screen, checked through the
        // recorded intent.
        listOf(page, SnsUserCenterPostsListFragment.class).getChildAt(0).findViewById(R.id.sns_comment).performClick();
        assertEquals(ReviewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.sns_user_center_info_ly_follower).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FollowerOrFollowingActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the list receives the uid and the mode the profile
        // put in it.
        FollowerOrFollowingActivity list = Robolectric.buildActivity(FollowerOrFollowingActivity.class, next).setup().visible().get();
        RecyclerView rv = ((RefreshRecyclerView) list.findViewById(R.id.follower_or_following_rlv_list)).getRecyclerView();
        // Waits until the adapter exists and holds data, then checks that its single entry is Fan.
        await(() -> rv.getAdapter() != null && !((BaseRecyclerAdapter<?>) rv.getAdapter()).getData().isEmpty());
        assertEquals(1, ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData().size());
        assertEquals(fan.uid, ((SnsUser) ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData().get(0)).getUid());

        // the guest doesn't follow the poet: the button offers a follow, and after the tap an unfollow
        TextView followButton = page.findViewById(R.id.follow_or_unfollow_view_txt_follow);
        assertTrue(followButton.isShown());
        assertEquals("Follow", followButton.getText().toString());
        followButton.performClick();
        await(() -> page.findViewById(R.id.follow_or_unfollow_view_txt_unfollow).isShown());
        assertEquals("Unfollow", text(page, R.id.follow_or_unfollow_view_txt_unfollow));
        assertFalse(followButton.isShown());
    }

    @Test
    public void profileOfAUserWithoutNotesShowsTheEmptyPostsView() throws Exception {
        signIn(newUser("Guest"));
        Store.User fresh = newUser("Newcomer");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsUserCenterActivity.class)
                .putExtra("uid", fresh.uid);
        SnsUserCenterActivity page = Robolectric.buildActivity(SnsUserCenterActivity.class, intent).setup().visible().get();
        // The Posts tab must have a view before its empty prompt can be looked up.
        await(() -> listOf(page, SnsUserCenterPostsListFragment.class) != null);
        // The prompt sits beside the list under the list's parent view.
        TextView empty = ((View) listOf(page, SnsUserCenterPostsListFragment.class).getParent()).findViewById(R.id.sns_user_center_no_data_prompt);
        String netError = page.getString(R.string.net_error);
        // The wait also ends on a network-error toast, so a failed request stops the poll early
        // instead of timing out. The next assertion then reports it as that failure.
        await(() -> empty.isShown() || netError.equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(netError, ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShown());
        assertEquals(page.getString(R.string.no_posts_yet), empty.getText().toString());
    }

    @Test
    public void profilePostsLoadTheirNextPage() throws Exception {
        signIn(newUser("Guest"));
        Store.User author = newUser("Prolific");
        long now = System.currentTimeMillis();
        // Twenty-one notes with times now to now+20. Newest first, the first page holds the 20
        // from now+20 down to now+1, and the oldest is left for the next page.
        Store.Note oldest = newNote(author, now);
        for (int i = 1; i <= 20; i++) newNote(author, now + i);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsUserCenterActivity.class)
                .putExtra("uid", author.uid);
        SnsUserCenterActivity page = Robolectric.buildActivity(SnsUserCenterActivity.class, intent).setup().visible().get();
        await(() -> showsRows(listOf(page, SnsUserCenterPostsListFragment.class)));
        RecyclerView posts = listOf(page, SnsUserCenterPostsListFragment.class);
        await(() -> posts.getAdapter().getItemCount() == 20);

        // autoLoadMore starts the load of the next page, as scrolling to the end would.
        page.<SmartRefreshLayout>findViewById(R.id.sns_user_center_new_refreshLayout).autoLoadMore();
        await(() -> posts.getAdapter().getItemCount() == 21);
        // The next page appends the single remaining note at index 20.
        assertEquals(oldest.id, ((SnsNote) ((BaseRecyclerAdapter<?>) posts.getAdapter()).getData().get(20)).getNoteId());
    }

    @Test
    public void likedNotesListShowsWhatTheUserLikedOrItsEmptyState() throws Exception {
        Store.User me = signIn(newUser("Liker"));
        Store.Note liked = newNote(newUser("Artist"), System.currentTimeMillis());
        store().likes.computeIfAbsent(liked.id, k -> new ConcurrentHashMap<>()).put(me.uid, System.currentTimeMillis());
        Store.User nobody = newUser("Idle");

        SnsUserCenterLikedActivity page = open(me.uid);
        RecyclerView rv = ((RefreshRecyclerView) page.findViewById(R.id.sns_user_center_liked_rlv_list)).getRecyclerView();
        // Waits until the liker's list shows at least one note.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);

        SnsUserCenterLikedActivity empty = open(nobody.uid);
        // A user with no likes gets the empty view instead of rows.
        await(() -> empty.findViewById(R.id.sns_user_center_liked_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Calls the screen's own start with the application context. The started intent is then
     * recorded on the application's shadow, not an activity's, and the screen is built from it.
     */
    private static SnsUserCenterLikedActivity open(long uid) {
        SnsUserCenterLikedActivity.start(RuntimeEnvironment.getApplication(), uid);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SnsUserCenterLikedActivity.class, next).setup().visible().get();
    }
}
