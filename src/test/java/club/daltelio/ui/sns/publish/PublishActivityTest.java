/*
 * Robolectric tests of the publish page, using a fake media store, the stub server's store, and
 * the album screen in between. The first test puts photos in the gallery and a product list in the
 * store. It then walks publish → album → publish: the page is stopped while the album runs and
 * restarted afterwards, so the picked photos reach it. Finally it checks the stored note, then
 * finds the same note and image URLs in the feed and on the profile. The second test taps share on
 * an empty page and checks that no upload or commit path was served. open keeps the controller so
 * close can stop the page after every test.
 */
package club.daltelio.ui.sns.publish;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static club.daltelio.ui.sns.SnsTestData.await;
import static club.daltelio.ui.sns.SnsTestData.seeded;
import static club.daltelio.ui.sns.SnsTestData.showsRows;
import static club.daltelio.ui.sns.SnsTestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.media.FakeMediaStore;
import club.daltelio.stubserver.Store;
import club.daltelio.utils.ImageUtils;
import club.daltelio.ui.sns.SnsTestData;
import club.daltelio.ui.album.AlbumActivity;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.index.discover.DiscoverFragment;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.profile.SnsUserCenterActivity;
import club.daltelio.ui.sns.profile.fragments.SnsUserCenterPostsListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The publish page (/publish): photos picked in the album arrive as a sticky SelectPhotosEvent,
 * the user writes a text, picks a product and taps share; the page closes with RESULT_OK and the
 * note with its pictures is in the feed and on the profile. With no text and no media the share
 * button stays off, the add-media entry shows, and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest {

    private Store store;
    private Store.User ravi;

    @Before
    public void signIn() {
        store = store();
        // The signed-in author; the published note must carry this uid.
        ravi = SnsTestData.signIn(seeded("Ravi"));
    }

    /** A picture file made for the run, handed over with its path and no bitmap. */
    static BitmapInfo picked(String name, int color) throws Exception {
        File file = new File(new File(System.getProperty("java.io.tmpdir"), "publish-page-" + System.nanoTime()), name);
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ImageUtils.INSTANCE.saveBitmap(file, bitmap);
        return new BitmapInfo(null, "image/jpeg", file.getPath(), name, (int) file.length(), 48, 32);
    }

    /**
     * Kept so the first test can pause, stop and restart the page around the album, and close can
     * stop it at the end.
     */
    private ActivityController<PublishActivity> page;

    /** Opens the page; it is stopped after the test, which takes it off the EventBus as leaving it does. */
    private PublishActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class);
        page = Robolectric.buildActivity(PublishActivity.class, intent).setup().visible();
        return page.get();
    }

    @After
    public void close() {
        // Null when a test never opened the page.
        if (page != null) page.pause().stop();
    }

    /** The first product of the product tab on screen, once it shows. */
    private static View firstProduct(PublishActivity page) throws InterruptedException {
        // The product tab lives in a ViewPager. Its fragment is found by the
        // "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages,
        // and the grid is kept in a one-element array so the lambda can assign it. The returned
        // view is the first product of the first row, and only once rows show.
        ViewPager pager = page.findViewById(R.id.sns_publish_view_pager);
        RecyclerView[] grid = new RecyclerView[1];
        await(() -> {
            Fragment f = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.sns_publish_view_pager + ":" + pager.getCurrentItem());
            grid[0] = f == null || f.getView() == null ? null : ((RefreshRecyclerView) f.getView().findViewById(R.id.fragment_publish_related_rvl)).getRecyclerView();
            return showsRows(grid[0]);
        });
        return grid[0].getChildAt(0).findViewById(R.id.sns_publish_related_product_one);
    }

    /** A note in a list of notes or of rows of notes, as the feed and the profile hold them. */
    static SnsNote listed(List<?> items, long noteId) {
        for (Object o : items) {
            SnsNote n = o instanceof List ? listed((List<?>) o, noteId) : o instanceof SnsNote ? (SnsNote) o : null;
            if (n != null && n.getNoteId() == noteId) return n;
        }
        return null;
    }

    /** A photo in the device's gallery: a 320x240 JPEG of noise (the album lists files over 5 KB). */
    private static void inGallery(String name, int color, long added) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Random random = new Random(color);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) bitmap.setPixel(x, y, color ^ random.nextInt(0x3f3f3f));
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        ImageUtils.INSTANCE.saveBitmap(file, bitmap);
        // The added time decides the order in which the album lists the photos.
        FakeMediaStore.addImage(file, "image/jpeg", 320, 240, added);
    }

    @Test
    public void twoPhotosPickedInTheAlbumTextAndAProductArePublishedAndShownInTheFeedAndOnTheProfile() throws Exception {
        FakeMediaStore.install();
        // The album lists the gallery only when these permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        inGallery("market.jpg", Color.YELLOW, 1000);
        inGallery("stall.jpg", Color.CYAN, 2000);
        inGallery("table.jpg", Color.MAGENTA, 3000);
        // putIfAbsent keeps a page-1 product list the seeded user may already have. The next line
        // reads whichever list is stored, so the expected product id matches the one on screen.
        store.productLists.computeIfAbsent(ravi.uid, k -> new ConcurrentHashMap<>()).putIfAbsent(1, Arrays.asList(104L));
        long product = store.productLists.get(ravi.uid).get(1).get(0);
        // The note count before publishing, so exactly one new note can be asserted.
        int before = store.notes.size();

        // the page with its products, then Add photos and "Add photos" in the dialog: the album opens
        PublishActivity page = open();
        // Waits for the products to show before any tap.
        firstProduct(page);
        clickText(page, page.getString(R.string.add_photo));
        // The dialog's first item is the one that opens the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent albumIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());
        // Stopped as leaving for the album stops it. The restart later lets the sticky
        // SelectPhotosEvent from the album reach the page.
        this.page.pause().stop();

        // two photos tapped, then Confirm; the album closes and the publish page comes back
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().visible().get();
        RecyclerView grid = album.findViewById(R.id.photo_recycler_view);
        // The grid must hold its four cells before the second and third are tapped.
        waitUntil("the photos", () -> grid.getChildCount() == 4);
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        album.findViewById(R.id.layout_title_ly_right).performClick();
        // Runs the album's pending work so its confirm finishes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
        this.page.restart().start().resume();
        RecyclerView tiles = page.findViewById(R.id.photo_recycler_view);
        // the two photos' tiles (and the tile that adds more) on screen
        waitUntil("two tiles", () -> tiles.getChildCount() == 3 && tiles.getChildAt(1).isShown() && tiles.getChildAt(1).getHeight() > 0);
        // With media present, the share button turns on.
        assertTrue(page.findViewById(R.id.share_btn).isSelected());

        ((EditText) page.findViewById(R.id.edit_text)).setText("Weekend table setting");
        firstProduct(page).performClick();
        // The related-product counter shows one selected out of ten.
        assertEquals("1/10", ((TextView) page.findViewById(R.id.sns_publish_txt_related_pruduct)).getText().toString());
        page.findViewById(R.id.layout_title_ly_right).performClick();
        await(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(before + 1, store.notes.size());
        Store.Note note = null;
        // The note is found by its text. If none matches, note stays null and the next line fails.
        for (Store.Note n : store.notes.values()) if ("Weekend table setting".equals(n.content)) note = n;
        assertEquals(ravi.uid, note.uid);
        assertEquals(product, note.products.get(0).getAsJsonObject().get("id").getAsLong());
        List<String> urls = new ArrayList<>();
        for (String url : note.images) {
            // stored under the photo's SHA-1 key, as PublishPresenter builds it
            assertTrue(url, url.matches("\\{base}files/sns-notes/[0-9a-f]{2}/[0-9a-f]{2}/[0-9a-f]{40}\\.jpg"));
            assertTrue(store.files.containsKey(url.substring("{base}".length())));
            // The {base} prefix is replaced by the server's base URL, which is the form the feed
            // and profile give the client.
            urls.add(TestFFApplication.server.getBaseUrl() + url.substring("{base}".length()));
        }
        assertEquals(2, urls.size());
        long id = note.id;

        // The feed opens on its Discover tab, newest first: the note is there with its pictures.
        Intent feedIntent = new Intent(RuntimeEnvironment.getApplication(), SnsListActivity.class)
                .putExtra("router_page_url", "cfprime://club/sns").putExtra("router_page_name", "sns");
        SnsListActivity feed = Robolectric.buildActivity(SnsListActivity.class, feedIntent).setup().visible().get();
        DiscoverFragment[] discover = new DiscoverFragment[1];
        // The feed's first fragment holds the tabs as child fragments, and the Discover tab is
        // taken from them.
        for (Fragment f : feed.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) discover[0] = (DiscoverFragment) f;
        }
        // The feed can hold rows as lists of notes, so listed searches it recursively.
        await(() -> listed(discover[0].getAdapter().getData(), id) != null);
        assertEquals(urls, listed(discover[0].getAdapter().getData(), id).getRelateImgs());

        // So is the user's profile.
        Intent profileIntent = new Intent(RuntimeEnvironment.getApplication(), SnsUserCenterActivity.class).putExtra("uid", ravi.uid);
        SnsUserCenterActivity profile = Robolectric.buildActivity(SnsUserCenterActivity.class, profileIntent).setup().visible().get();
        // One-element array, so the polling lambda can keep the list it found.
        List<?>[] posts = new List<?>[1];
        await(() -> {
            for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
                if (f instanceof SnsUserCenterPostsListFragment && f.getView() != null) {
                    posts[0] = ((BaseRecyclerAdapter<?>) ((RecyclerView) f.getView().findViewById(R.id.fragment_sns_user_center_list_recycler)).getAdapter()).getData();
                }
            }
            return posts[0] != null && listed(posts[0], id) != null;
        });
        assertEquals(urls, listed(posts[0], id).getRelateImgs());
    }

    @Test
    public void withNoTextAndNoMediaShareStaysOffAndNothingIsSent() throws Exception {
        PublishActivity page = open();
        // Only paths served after this point belong to the share tap below.
        int served = TestFFApplication.server.servedPaths().size();

        // What the page shows with no text and no media: the share button off and the entry to add a photo or video.
        assertFalse(page.findViewById(R.id.share_btn).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_media_source).getVisibility());
        page.findViewById(R.id.layout_title_ly_right).performClick();
        // Runs the main looper's queued work, then waits briefly so any background request the tap
        // started would already appear among the served paths.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);

        // The page stays open because nothing was published.
        assertFalse(page.isFinishing());
        for (String p : TestFFApplication.server.servedPaths().subList(served, TestFFApplication.server.servedPaths().size())) {
            // No request whose path mentions grantKey or commit may have been served after the
            // tap.
            assertFalse(p, p.contains("grantKey") || p.contains("commit"));
        }
    }
}
