package club.daltelio.ui.sns.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.events.SelectPhotosEvent;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.album.model.BitmapInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The publish page (/publish): photos picked in the album arrive as a sticky SelectPhotosEvent,
 * the user writes a text and taps share; the note with its pictures is on the server and the page
 * closes with RESULT_OK. Without photos or a video the share button stays off and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishActivityTest {

    private Store store;
    private Store.User ravi;

    @Before
    public void signIn() {
        store = TestFFApplication.server.store;
        for (Store.User u : store.users.values()) if ("Ravi".equals(u.nickname)) ravi = u;
        CookieHelper.putCookie("Authorization", store.openSession(ravi.uid));
        CookieHelper.putCookie("r_uid", String.valueOf(ravi.uid));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A picture file made for the run, as the album hands it over; in a lowercase folder, as device paths are. */
    private static BitmapInfo picked(String name, int color) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "publish-page-" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new BitmapInfo(null, "image/jpeg", file.getPath(), name, (int) file.length(), 48, 32);
    }

    private ActivityController<PublishActivity> page;

    /** Opens the page; it is stopped after the test, which takes it off the EventBus as leaving it does. */
    private PublishActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class);
        page = Robolectric.buildActivity(PublishActivity.class, intent).setup();
        return page.get();
    }

    @After
    public void close() {
        if (page != null) page.pause().stop();
    }

    @Test
    public void twoPickedPhotosAndTextArePublished() throws Exception {
        List<BitmapInfo> photos = new ArrayList<>();
        photos.add(picked("market.jpg", Color.YELLOW));
        photos.add(picked("stall.jpg", Color.CYAN));
        EventBus.getDefault().postSticky(new SelectPhotosEvent(photos));
        int before = store.notes.size();

        PublishActivity page = open();
        assertTrue(page.findViewById(R.id.share_btn).isSelected());
        ((EditText) page.findViewById(R.id.edit_text)).setText("Saturday market haul");
        page.findViewById(R.id.layout_title_ly_right).performClick();
        await(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(before + 1, store.notes.size());
        Store.Note note = null;
        for (Store.Note n : store.notes.values()) if ("Saturday market haul".equals(n.content)) note = n;
        assertEquals(ravi.uid, note.uid);
        assertEquals(2, note.images.size());
        for (String url : note.images) assertTrue(store.files.containsKey(url.substring("{base}".length())));
    }

    @Test
    public void withoutPhotosOrVideoNothingIsSent() throws Exception {
        PublishActivity page = open();
        ((EditText) page.findViewById(R.id.edit_text)).setText("Only words");
        int served = TestFFApplication.server.servedPaths().size();

        assertFalse(page.findViewById(R.id.share_btn).isSelected());
        page.findViewById(R.id.layout_title_ly_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);

        assertFalse(page.isFinishing());
        for (String p : TestFFApplication.server.servedPaths().subList(served, TestFFApplication.server.servedPaths().size())) {
            assertFalse(p, p.contains("grantKey") || p.contains("commit"));
        }
    }
}
