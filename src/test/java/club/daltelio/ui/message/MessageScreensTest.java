/*
 * Sets up message data on the test server, either by calling its endpoints as another user with
 * callAs or by writing straight into its Store. Each test then signs in as the receiving user and
 * opens a message screen by its deep link. It waits with waitUntil until the expected text appears
 * among the screen's texts. Users such as ravi, lena and maya are looked up by account, so they
 * must already be in the Store; nora is added by her test.
 */
package club.daltelio.ui.message;

import static club.daltelio.media.MediaTestSupport.callAs;
import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.signIn;
import static club.daltelio.media.MediaTestSupport.texts;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.message.cflooks.CFLooksMessageActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageScreensTest {
    /**
     * The Store of the server held statically by the application; the tests read seeded users and
     * notes from it and add to it.
     */
    private final Store store = TestFFApplication.server.store;

    /**
     * Scans all notes and returns the first whose uid is the author's. Failing with the author's
     * nickname makes a missing note plain before any request is made.
     */
    private long noteOf(Store.User author) {
        for (Store.Note note : store.notes.values()) if (note.uid == author.uid) return note.id;
        throw new AssertionError("no note by " + author.nickname);
    }

    @Test
    public void anotherUsersLikeAndCommentReachTheAuthorsCFLooksScreens() throws Exception {
        Store.User ravi = store.userByAccount("ravi@shop.test");
        Store.User lena = store.userByAccount("lena@shop.test");
        long note = noteOf(ravi);
        // Lena likes and then comments on Ravi's note by posting JSON to the server under her uid;
        // the like is sent with opType 1.
        callAs(lena.uid, "club-sns/sns/note/like.do", "{\"noteId\":" + note + ",\"opType\":1}");
        callAs(lena.uid, "club-sns/sns/note/review/add.do", "{\"noteId\":" + note + ",\"content\":\"Love this corner\"}");
        // Signing in as Ravi only after Lena's calls means his screens load messages that already
        // hold her like and comment.
        signIn(ravi.uid);

        CFLooksMessageActivity channels = open(CFLooksMessageActivity.class, "cfprime://club/cflooks_message");
        // The channel list shows the Likes channel and the latest comment text together.
        waitUntil("the CFLooks channels", () -> texts(channels).contains("Likes"));
        assertTrue(texts(channels).contains("Love this corner"));

        // Each channel has its own screen and deep link, and each reads the same like or comment
        // back from the server.
        Activity likes = open(club.daltelio.ui.message.cflooks.CFLooksMessageLikesActivity.class, "cfprime://club/cflooks_message_likes");
        waitUntil("Lena's like", () -> texts(likes).contains("Lena liked your post"));

        Activity comments = open(club.daltelio.ui.message.cflooks.CFLooksMessageCommentsActivity.class, "cfprime://club/cflooks_message_comments");
        waitUntil("Lena's comment", () -> texts(comments).contains("Love this corner"));
        assertTrue(texts(comments).toString(), texts(comments).contains("Lena commented on your post"));
    }

    @Test
    public void aListWithNothingInItShowsItsEmptyView() throws Exception {
        // A user created just for this test, so nobody follows her and the new-fans list comes
        // back empty.
        Store.User nora = store.addUser("nora@shop.test", null, null, "nora1234", "Nora");
        signIn(nora.uid);
        Activity fans = open(club.daltelio.ui.message.cflooks.CFLooksMessageNewFansActivity.class, "cfprime://club/cflooks_message_fans");
        View empty = fans.findViewById(R.id.cflooks_message_new_fans_empty);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aNewFollowerIsListedOnTheNewFansScreen() throws Exception {
        Store.User ravi = store.userByAccount("ravi@shop.test");
        Store.User lena = store.userByAccount("lena@shop.test");
        // Lena follows Ravi through the follow endpoint, with opType 1, before Ravi opens the
        // screen.
        callAs(lena.uid, "club-sns/sns/follow/follow.do", "{\"uid\":" + ravi.uid + ",\"opType\":1}");
        signIn(ravi.uid);
        Activity fans = open(club.daltelio.ui.message.cflooks.CFLooksMessageNewFansActivity.class, "cfprime://club/cflooks_message_fans");
        waitUntil("Lena as a new fan", () -> texts(fans).contains("Lena started following you"));
    }

    @Test
    public void aNoticeSentToTheUserIsListedOnTheNotificationsScreen() throws Exception {
        Store.User maya = store.userByAccount("maya@shop.test");
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Your post is featured");
        notice.addProperty("content", "It shows on Discover this week.");
        notice.addProperty("createAt", System.currentTimeMillis());
        // The notice goes straight into Maya's notification list in the Store, and computeIfAbsent
        // creates the list when she has none.
        store.notifications.computeIfAbsent(maya.uid, k -> new ArrayList<>()).add(notice);
        signIn(maya.uid);
        Activity notices = open(club.daltelio.ui.message.cflooks.CFLooksMessageNotificationsActivity.class, "cfprime://club/cflooks_message_notification");
        waitUntil("the notice", () -> texts(notices).contains("Your post is featured"));
        assertTrue(texts(notices).contains("It shows on Discover this week."));
    }
}
