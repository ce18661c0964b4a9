/*
 * Helpers shared by the social tests. They build accounts and notes directly in the stub server's
 * Store and wait on the app's asynchronous answers.
 */
package club.daltelio.ui.sns;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.TestFFApplication;
import club.daltelio.media.MediaTestSupport;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.AppLooper;

/** The social tests' accounts and notes on the stub server, and their wait for the app's answers. */
public final class SnsTestData {

    /**
     * All helpers read and write this Store, which is the one the running app's stub server
     * answers from.
     */
    public static Store store() {
        return TestFFApplication.server.store;
    }

    /** A fresh account. */
    public static Store.User newUser(String name) {
        // nextId keeps each email unique, so repeated names still give separate accounts.
        return store().addUser(name + store().nextId() + "@shop.test", null, null, "pw123456", name);
    }

    /** One of the accounts the stub server starts with. */
    public static Store.User seeded(String nickname) {
        // A linear search by nickname over all users; it returns null when no account has that
        // nickname.
        for (Store.User u : store().users.values()) if (nickname.equals(u.nickname)) return u;
        return null;
    }

    /** Signs in the way the app keeps a session: the Authorization and r_uid cookies. */
    public static Store.User signIn(Store.User u) {
        MediaTestSupport.signIn(u.uid);
        return u;
    }

    /** A photo note by the user, with one photo (the feed shows the first). */
    public static Store.Note newNote(Store.User by, long createAt) {
        Store.Note n = new Store.Note();
        n.id = store().nextId();
        n.uid = by.uid;
        n.type = 1;
        n.content = "note " + n.id;
        // The {base} prefix is left in the path as stored. The avatar test strips the same prefix
        // to get a Store file key.
        n.images.add("{base}files/seed/orders.png");
        n.createAt = createAt;
        store().notes.put(n.id, n);
        return n;
    }

    /** Whether the list shows rows on screen, not only holds them in its adapter. */
    public static boolean showsRows(RecyclerView list) {
        // A row counts only when the first child has been laid out with some height and it and its
        // ancestors are visible. A null or empty list gives false.
        return list != null && list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0 && list.getChildAt(0).isShown();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fails the test when AppLooper.await returns false.
        assertTrue(AppLooper.await(done));
    }
}
