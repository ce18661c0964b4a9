/*
 * Robolectric tests for picking media. FakeMediaStore is installed before each test and filled
 * with files written into the app's external files dirs. The album, video picker and photo viewer
 * activities are then opened by deep link through MediaTestSupport.open. Each test waits for the
 * grid to fill, clicks cells or text, and confirms through the title bar's right button. It then
 * reads the sticky EventBus event and the activity result the picker leaves behind.
 */
package club.daltelio.ui.album;

import static club.daltelio.media.MediaTestSupport.clickText;
import static club.daltelio.media.MediaTestSupport.open;
import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.events.SelectPhotosEvent;
import club.daltelio.media.FakeMediaStore;
import club.daltelio.ui.album.model.PhotoInfo;
import club.daltelio.ui.video.events.SelectVideoEvent;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with a freshly installed store and write
     * permission granted.
     */
    @Before
    public void mediaStore() {
        FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes random bytes seeded by the size, so two calls with the same size give identical
     * content; these files are never decoded.
     */
    private File file(String dir, String name, int bytes) throws Exception {
        File file = new File(app.getExternalFilesDir(dir), name);
        byte[] data = new byte[bytes];
        new Random(bytes).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(color);
        // Each pixel is XORed with up to 0x3f3f3f of seeded noise, so the PNG is not a flat color.
        // The seed is the color, so red and blue give different but repeatable images.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, color ^ random.nextInt(0x3f3f3f));
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickedPhotosReachThePageThatAsked() throws Exception {
        // The last argument orders the entries: blue's 2000 is above red's 1000, so blue comes
        // first in the newest-first grid, which the path asserts below rely on.
        FakeMediaStore.addImage(photo("red.png", Color.RED), "image/png", 300, 300, 1000);
        FakeMediaStore.addImage(photo("blue.png", Color.BLUE), "image/png", 300, 300, 2000);
        FakeMediaStore.addImage(file(Environment.DIRECTORY_PICTURES, "notes.txt", 9000), "text/plain", 0, 0, 3000);
        Activity album = open(AlbumActivity.class, "cfprime://club/album?limit=6");
        RecyclerView grid = album.findViewById(R.id.photo_recycler_view);
        // the camera cell, then the two photos (newest first); the text file is left out
        waitUntil("the photos", () -> grid.getChildCount() == 3);
        View confirm = album.findViewById(R.id.layout_title_ly_right);
        // Nothing is selected yet, so confirm is still hidden.
        assertTrue(!confirm.isShown());
        // Child 0 is the camera cell, so children 1 and 2 are blue and red.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        waitUntil("the confirm button", confirm::isShown);
        confirm.performClick();
        // the title bar's click handler takes clicks again once the looper runs
        shadowOf(Looper.getMainLooper()).idle();

        SelectPhotosEvent picked = EventBus.getDefault().getStickyEvent(SelectPhotosEvent.class);
        // The result list keeps grid order, blue then red, as the path checks below show.
        assertEquals(2, picked.getPhotos().size());
        assertNotNull(picked.getPhotos().get(0).getBitmap());
        ArrayList<PhotoInfo> result = shadowOf(album).getResultIntent().getParcelableArrayListExtra("photos");
        assertTrue(result.get(0).getPath().endsWith("blue.png"));
        assertTrue(result.get(1).getPath().endsWith("red.png"));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
    }

    @Test
    public void aVideoIsPickedOnlyWithinTheAllowedLength() throws Exception {
        // The arguments after the file are width, height, duration in ms and the ordering value:
        // walk is 10 s, long is 70 s and tiny is 5 s.
        FakeMediaStore.addVideo(file(Environment.DIRECTORY_MOVIES, "walk.mp4", 20000), 1280, 720, 10000, 1000);
        FakeMediaStore.addVideo(file(Environment.DIRECTORY_MOVIES, "long.mp4", 20000), 1280, 720, 70000, 2000);
        FakeMediaStore.addVideo(file(Environment.DIRECTORY_MOVIES, "tiny.mp4", 1000), 1280, 720, 5000, 3000);
        Activity videos = open(club.daltelio.ui.video.SelectVideoActivity.class, "cfprime://club/select_video");
        RecyclerView grid = videos.findViewById(R.id.photo_recycler_view);
        // Only two of the three videos get cells, and there is no camera cell here. long.mp4 is
        // one of them, since its label is clicked below.
        waitUntil("the videos", () -> grid.getChildCount() == 2);

        // 70000 ms shows as 01:10. Tapping it only raises the too-long toast and selects nothing.
        clickText(videos, "01:10");
        assertEquals(app.getString(R.string.video_long), ShadowToast.getTextOfLatestToast());
        clickText(videos, "00:10");
        View confirm = videos.findViewById(R.id.layout_title_ly_right);
        waitUntil("the confirm button", confirm::isShown);
        confirm.performClick();
        // the title bar's click handler takes clicks again once the looper runs
        shadowOf(Looper.getMainLooper()).idle();

        SelectVideoEvent picked = EventBus.getDefault().getStickyEvent(SelectVideoEvent.class);
        assertTrue(picked.getVideoInfo().getPath().endsWith("walk.mp4"));
        // The event carries the same 10000 ms duration that was given to addVideo.
        assertEquals(10000, picked.getVideoInfo().getDuration());
        assertTrue(videos.isFinishing());
    }

    @Test
    public void thePhotoViewerPagesThroughTheImagesGiven() throws Exception {
        String base = TestFFApplication.server.getBaseUrl();
        // Uri.encode keeps the whole comma-separated list inside one query parameter. Even with
        // the trailing comma, the adapter count asserted below is two.
        String images = Uri.encode(base + "files/seed/a.png," + base + "files/seed/b.png,");
        Activity viewer = open(club.daltelio.ui.viewphotos.ViewPhotosActivity.class, "cfprime://club/view_photos?index=1&title=Look&images=" + images);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // index=1 in the link opens the second image first.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        waitUntil("the first page", () -> pager.getCurrentItem() == 0);
        // The title parameter from the link is shown on screen.
        assertTrue(club.daltelio.media.MediaTestSupport.texts(viewer).contains("Look"));
    }
}
