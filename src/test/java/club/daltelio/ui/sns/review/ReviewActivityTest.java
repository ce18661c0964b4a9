/*
 * Opens the comments page for a seeded note, drives it as a user would, and checks both the
 * adapter's list and the reviews stored by the stub server. Setup signs in a seeded user and finds
 * the note, and open() starts the page with that note's id and owner and waits for the first load.
 * Helpers locate a comment in the adapter, lay the list out so a row's view exists, type and send
 * text in the comment dialog, and look a comment up in the store. Tests that need extra comments
 * put them into the store before open(), so the first load includes them.
 */
package club.daltelio.ui.sns.review;

import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.seeded;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.R;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.SnsTestData;
import club.daltelio.ui.sns.review.dialog.CommentDialogFragment;
import club.daltelio.ui.sns.review.model.TopicReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;


/**
 * The comments of a note (/sns_review), signed in as Lena on Maya's tote bag note: a posted
 * comment goes on top, a reply goes under the comment it answers, an own comment's long-press menu
 * copies its text, and deleting it there removes it from the list and the server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReviewActivityTest {

    private Store store;
    private Store.User lena;
    private Store.Note tote;

    @Before
    public void signIn() {
        store = store();
        lena = SnsTestData.signIn(seeded("Lena"));
        // Scans every note. If several start with this text the last one seen wins, and if none
        // does, tote stays null and open() fails.
        for (Store.Note n : store.notes.values()) if (n.content.startsWith("Tote bag")) tote = n;
    }

    private ReviewActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
                .putExtra("note_id", tote.id).putExtra("note_user_id", tote.uid);
        ReviewActivity page = Robolectric.buildActivity(ReviewActivity.class, intent).setup().visible().get();
        // Waits for the first page of comments so that helpers indexing the adapter have data.
        await(() -> page.getAdapter().getItemCount() > 0);
        return page;
    }

    private static TopicReview shown(ReviewActivity page, String content) {
        // Returns the first adapter item whose content equals this text, or null when no item has
        // it.
        for (Object o : page.getAdapter().getData()) if (content.equals(((TopicReview) o).getContent())) return (TopicReview) o;
        return null;
    }

    private static String contentAt(ReviewActivity page, int position) {
        // Returns null instead of throwing when the position is past the end, so await conditions
        // can poll it while the list is still growing.
        return position < page.getAdapter().getItemCount() ? ((TopicReview) page.getAdapter().getData().get(position)).getContent() : null;
    }

    /** The row the user sees for a list position, once the list is laid out. */
    private static View row(ReviewActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Runs pending main-looper work, such as adapter notifications, before measuring and
        // laying out.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 20000 pixel frame lets lower positions be laid out too, so
        // findViewHolderForAdapterPosition can find a holder for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void post(ReviewActivity page, String text) throws Exception {
        String tag = CommentDialogFragment.class.getSimpleName();
        // The dialog appears asynchronously after the click, so this waits until the fragment
        // manager holds it under its class-name tag.
        await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        CommentDialogFragment dialog = (CommentDialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        // Lets the dialog finish building its views before the text field and post button are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getDialog().findViewById(R.id.et_comment)).setText(text);
        dialog.getDialog().findViewById(R.id.tv_post).performClick();
    }

    private Store.Review stored(String content) {
        // Returns the first stored review with this content, or null. Callers then fail with a
        // NullPointerException when they read its fields.
        for (Store.Review r : store.reviews.values()) if (content.equals(r.content)) return r;
        return null;
    }

    @Test
    public void postedCommentGoesOnTopOfTheList() throws Exception {
        ReviewActivity page = open();
        page.findViewById(R.id.layout_comment).performClick();
        post(page, "Where is the market?");

        // A new top-level comment is expected at adapter position 0, and the stored review must
        // carry the signed-in user and this note.
        await(() -> "Where is the market?".equals(contentAt(page, 0)));
        assertEquals(lena.uid, stored("Where is the market?").uid);
        assertEquals(tote.id, stored("Where is the market?").noteId);
    }

    @Test
    public void replyToAnotherUsersCommentGoesUnderIt() throws Exception {
        ReviewActivity page = open();
        TopicReview handy = shown(page, "Handy");
        int at = page.getAdapter().getData().indexOf(handy);

        // A plain click on another user's comment opens the reply dialog for that comment.
        row(page, at).performClick();
        post(page, "Agreed");

        // The reply is expected directly after its parent, at the parent's position plus one. The
        // stored parentId and replyUid tie it to that comment and its author.
        await(() -> "Agreed".equals(contentAt(page, at + 1)));
        assertEquals(handy.getId(), stored("Agreed").parentId);
        assertEquals(handy.getCreator().getUid(), stored("Agreed").replyUid);
    }

    @Test
    public void replyChosenFromTheMenuOfALowerCommentGoesUnderIt() throws Exception {
        // Adds four comments by another seeded user, with createAt one millisecond apart, so the
        // list gets longer. The test then asserts that "Nice one 0" sits at position 3 or later.
        for (int i = 0; i < 4; i++) {
            Store.Review r = new Store.Review();
            r.id = store.nextId();
            r.noteId = tote.id;
            r.uid = seeded("Ravi").uid;
            r.content = "Nice one " + i;
            r.createAt = System.currentTimeMillis() + i;
            store.reviews.put(r.id, r);
        }

        ReviewActivity page = open();
        // Waits because the first load may come back before these added comments are shown.
        await(() -> shown(page, "Nice one 0") != null);
        TopicReview lowest = shown(page, "Nice one 0");
        int at = page.getAdapter().getData().indexOf(lowest);
        assertTrue(at >= 3);
        row(page, at).performLongClick();
        // The long-press menu is a private ListPopupWindow field of the adapter. It is read by
        // reflection so its items can be checked and clicked.
        java.lang.reflect.Field f = ReviewAdapter.class.getDeclaredField("listPopupWindow");
        f.setAccessible(true);
        ListPopupWindow menu = (ListPopupWindow) f.get(page.getAdapter());
        // For another user's comment, the second menu item is Reply.
        assertEquals(page.getString(R.string.reply), menu.getListView().getAdapter().getItem(1));
        menu.performItemClick(1);
        post(page, "Same here");

        await(() -> "Same here".equals(contentAt(page, at + 1)));
        // Besides the data, the laid-out row one below must show the reply. The check uses
        // endsWith, so any text before the reply in that row does not matter.
        assertTrue(((TextView) row(page, at + 1).findViewById(R.id.tv_content)).getText().toString().endsWith("Same here"));
        assertEquals(lowest.getId(), stored("Same here").parentId);
    }

    @Test
    public void ownCommentCopiedFromItsMenuThenDeletedLeavesListAndServer() throws Exception {
        // The signed-in user's own comment goes straight into the store, so it loads with the page
        // and gets the own-comment menu.
        Store.Review mine = new Store.Review();
        mine.id = store.nextId();
        mine.noteId = tote.id;
        mine.uid = lena.uid;
        mine.content = "Sold out already?";
        mine.createAt = System.currentTimeMillis();
        store.reviews.put(mine.id, mine);

        ReviewActivity page = open();
        TopicReview gone = shown(page, "Sold out already?");
        View own = row(page, page.getAdapter().getData().indexOf(gone));
        own.performLongClick();
        java.lang.reflect.Field f = ReviewAdapter.class.getDeclaredField("listPopupWindow");
        f.setAccessible(true);
        ListPopupWindow menu = (ListPopupWindow) f.get(page.getAdapter());
        // Item 0 copies the comment text to the system clipboard.
        menu.performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sold out already?", clipboard.getText().toString());

        // The test keeps using the popup read earlier, relying on the adapter reusing that object
        // for the second long-press.
        own.performLongClick();
        // For an own comment, the second item is Delete instead of Reply.
        assertEquals(page.getString(R.string.delete), menu.getListView().getAdapter().getItem(1));
        menu.performItemClick(1);

        // Deletion must reach both the server's store and the adapter's data before this wait
        // ends.
        await(() -> !store.reviews.containsKey(mine.id) && !page.getAdapter().getData().contains(gone));
    }
}
