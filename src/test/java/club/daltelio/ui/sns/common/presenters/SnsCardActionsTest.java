/*
 * Calls LikePresenter, FollowPresenter and DeletePresenter the way feed cards do, then checks the
 * Store. Users and notes are made straight in the Store, and the signed-in user's cookies come
 * from SnsTestData. Cards are parsed from JSON holding only their ids and like state. Follow and
 * delete ask for confirmation first, so those tests click a dialog button and then wait for the
 * Store or the listener.
 */
package club.daltelio.ui.sns.common.presenters;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.newNote;
import static club.daltelio.ui.sns.SnsTestData.newUser;
import static club.daltelio.ui.sns.SnsTestData.signIn;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.profile.model.SnsUser;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The feed cards' like, follow and delete through the app's own presenters against the stub
 * server: what they send changes what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SnsCardActionsTest {

    /** A fresh account with a session, kept the way the app keeps one: Authorization and r_uid cookies. */
    private static Store.User signInNew(String name) {
        return signIn(newUser(name));
    }

    private static SnsNote card(Store.Note n) {
        // Gson fills an SnsNote from just the note id, author uid and isLiked = 0; the tests
        // change isLiked before each like call.
        return new Gson().fromJson("{\"noteId\":" + n.id + ",\"uid\":" + n.uid + ",\"isLiked\":0}", SnsNote.class);
    }

    private static SnsUser user(Store.User u) {
        // Only uid and userName are set.
        SnsUser s = new SnsUser();
        s.setUid(u.uid);
        s.setUserName(u.nickname);
        return s;
    }

    @Test
    public void likeThenUnlikeIsKeptByTheServer() throws Exception {
        Store.User me = signInNew("Liker");
        Store.Note note = newNote(newUser("Author"), System.currentTimeMillis());
        SnsNote card = card(note);
        // The card sets isLiked to the new state before it calls like(), as BaseSnsViewHolder does.
        card.setLiked(1);
        // With isLiked set to 1 this call likes the note; after isLiked is set to 0, the next call
        // unlikes it.
        new LikePresenter().like(card);
        await(() -> store().isLiked(note.id, me.uid));
        card.setLiked(0);
        new LikePresenter().like(card);
        await(() -> !store().isLiked(note.id, me.uid));
    }

    @Test
    public void unfollowAsksFirstAndCancelSendsNothing() throws Exception {
        Store.User me = signInNew("Unfollower");
        Store.User other = store().addUser("u" + store().nextId() + "@shop.test", null, null, "pw123456", "Kept");
        // Marks me as already following the other user in the Store, so the test starts from a
        // follow that can be undone.
        store().follows.computeIfAbsent(me.uid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(other.uid, 1L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> reported = new AtomicReference<>();
        FollowPresenter presenter = new FollowPresenter(activity);

        // Passing false asks to unfollow, which shows a confirmation dialog before anything is
        // sent.
        presenter.follow(user(other), false, listener(reported));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idle, a short real sleep and idle again give any request sent by mistake time to finish
        // and post its callback, so a still-null reported means none was made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reported.get());
        assertTrue(store().isFollowing(me.uid, other.uid));

        presenter.follow(user(other), false, listener(reported));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the unfollow; followChanged(false) arrives and the Store drops the
        // pair.
        await(() -> reported.get() != null);
        assertEquals(Boolean.FALSE, reported.get());
        assertFalse(store().isFollowing(me.uid, other.uid));
    }

    @Test
    public void deletingSomeoneElsesNoteIsRefusedAndReportedAsFailed() throws Exception {
        Store.User author = store().addUser("d" + store().nextId() + "@shop.test", null, null, "pw123456", "Author");
        Store.Note theirs = newNote(author, System.currentTimeMillis());
        // The signed-in user is not the note's author.
        signInNew("Intruder");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        new DeletePresenter(activity).deleteNote2(card(theirs), deleteListener(outcome));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> outcome.get() != null);
        // onDeleteFailed is the callback that ran, and the note is still in the Store.
        assertEquals("failed", outcome.get());
        assertTrue(store().notes.containsKey(theirs.id));
    }

    /**
     * Records the new follow state. A failure report throws AssertionError instead of leaving
     * reported unset.
     */
    private static IFollowPresenter.IOnFollowStatusChangedListener listener(AtomicReference<Boolean> reported) {
        return new IFollowPresenter.IOnFollowStatusChangedListener() {
            @Override
            public void followChanged(boolean isFollowing) {
                reported.set(isFollowing);
            }

            @Override
            public void followFailed(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }

    /**
     * Maps the two outcomes to strings so the test can tell which callback ran.
     */
    private static IDeletePresenter.IOnDeleteStatusChangedListener deleteListener(AtomicReference<String> outcome) {
        return new IDeletePresenter.IOnDeleteStatusChangedListener() {
            @Override
            public void onDeleteSucceeded(SnsNote note) {
                outcome.set("deleted " + note.getNoteId());
            }

            @Override
            public void onDeleteFailed() {
                outcome.set("failed");
            }
        };
    }
}
