package club.daltelio.ui.sns.common.presenters;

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

import club.daltelio.TestFFApplication;
import club.daltelio.ui.AppLooper;
import club.daltelio.baselibrary.net.CookieHelper;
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
import java.util.function.BooleanSupplier;

/**
 * The feed cards' like, follow and delete through the app's own presenters against the stub
 * server: what they send changes what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SnsCardActionsTest {

    private static Store store() {
        return TestFFApplication.server.store;
    }

    /** A fresh account with a session, kept the way the app keeps one: Authorization and r_uid cookies. */
    private static Store.User signInNew(String name) {
        Store.User u = store().addUser(name + store().nextId() + "@shop.test", null, null, "pw123456", name);
        CookieHelper.putCookie("Authorization", store().openSession(u.uid));
        CookieHelper.putCookie("r_uid", String.valueOf(u.uid));
        return u;
    }

    private static Store.Note newNote(Store.User by) {
        Store.Note n = new Store.Note();
        n.id = store().nextId();
        n.uid = by.uid;
        n.type = 1;
        n.content = "note " + n.id;
        n.images.add("{base}files/seed/orders.png"); // a photo note has its photos; the feed shows the first
        n.createAt = System.currentTimeMillis();
        store().notes.put(n.id, n);
        return n;
    }

    private static SnsNote card(Store.Note n) {
        return new Gson().fromJson("{\"noteId\":" + n.id + ",\"uid\":" + n.uid + ",\"isLiked\":0}", SnsNote.class);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(AppLooper.await(done));
    }

    private static SnsUser user(Store.User u) {
        SnsUser s = new SnsUser();
        s.setUid(u.uid);
        s.setUserName(u.nickname);
        return s;
    }

    @Test
    public void likeThenUnlikeIsKeptByTheServer() throws Exception {
        Store.User me = signInNew("Liker");
        Store.Note note = newNote(store().addUser("a" + store().nextId() + "@shop.test", null, null, "pw123456", "Author"));
        SnsNote card = card(note);
        // The card sets isLiked to the new state before it calls like(), as BaseSnsViewHolder does.
        card.setLiked(1);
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
        store().follows.computeIfAbsent(me.uid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(other.uid, 1L);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> reported = new AtomicReference<>();
        FollowPresenter presenter = new FollowPresenter(activity);

        presenter.follow(user(other), false, listener(reported));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reported.get());
        assertTrue(store().isFollowing(me.uid, other.uid));

        presenter.follow(user(other), false, listener(reported));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> reported.get() != null);
        assertEquals(Boolean.FALSE, reported.get());
        assertFalse(store().isFollowing(me.uid, other.uid));
    }

    @Test
    public void deletingSomeoneElsesNoteIsRefusedAndReportedAsFailed() throws Exception {
        Store.User author = store().addUser("d" + store().nextId() + "@shop.test", null, null, "pw123456", "Author");
        Store.Note theirs = newNote(author);
        signInNew("Intruder");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        new DeletePresenter(activity).deleteNote2(card(theirs), deleteListener(outcome));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> outcome.get() != null);
        assertEquals("failed", outcome.get());
        assertTrue(store().notes.containsKey(theirs.id));
    }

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
