/*
 * Seeds a video note into the shared stub server and plays it in the popular feed. The test checks
 * that pausing the feed activity stops playback and resets the card. `playThenPauseTheFeed`
 * registers fake media info for the clip URL and opens the feed. It waits for the note, lays out
 * the list so its card is bound, then starts playback and raises the texture callback by hand.
 * `position` finds the note's index in the tab's adapter. The note is always removed afterwards,
 * because the store is shared.
 */
package club.daltelio.player;

import static club.daltelio.media.MediaTestSupport.waitUntil;
import static club.daltelio.ui.sns.SnsTestData.newUser;
import static club.daltelio.ui.sns.SnsTestData.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import club.daltelio.R;
import club.daltelio.TestFFApplication;
import club.daltelio.stubserver.Store;
import club.daltelio.ui.sns.index.SnsListActivity;
import club.daltelio.ui.sns.index.fragments.PopularSnsFragment;
import club.daltelio.ui.sns.index.model.SnsNote;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayerTest {

    @Test
    public void aVideoPlayingInTheFeedStopsWhenTheFeedIsPausedAndShowsItsPlayButtonAgain() throws Exception {
        Store store = TestFFApplication.server.store;
        Store.User author = signIn(newUser("Clip"));
        Store.Note note = new Store.Note();
        // A fresh id from the store, so it does not collide with seeded notes.
        note.id = store.nextId();
        note.uid = author.uid;
        note.type = 2;
        note.content = "my clip";
        // Dated one hour after the current time.
        note.createAt = System.currentTimeMillis() + 3_600_000;
        // The vid and both URLs are built from the note's id and the `{base}` form. The
        // data-source assertion expects the player to get the server's base URL followed by
        // `files/seed/clip.mp4`.
        note.video = JsonParser.parseString("{\"vid\":\"v" + note.id + "\",\"lowVideoUrl\":\"{base}files/seed/clip.mp4\","
                + "\"screenshotUrl\":\"{base}files/seed/cover.png\",\"playSeconds\":15,\"width\":1280,\"height\":720}").getAsJsonObject();
        store.notes.put(note.id, note);
        try {
            playThenPauseTheFeed(note.id);
        } finally {
            store.notes.remove(note.id); // the server's notes are shared by the tests of this JVM
        }
    }

    private static void playThenPauseTheFeed(long noteId) throws Exception {
        String url = TestFFApplication.server.getBaseUrl() + "files/seed/clip.mp4";
        // ShadowMediaPlayer needs media info for a data source before it can prepare it: a 15000
        // ms duration, matching `playSeconds`, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnsListActivity.class)
                .putExtra("router_page_url", "cfprime://club/sns").putExtra("router_page_name", "sns");
        // `visible()` attaches the window, so views count as shown and can be clicked.
        ActivityController<SnsListActivity> feed = Robolectric.buildActivity(SnsListActivity.class, intent).setup().visible();
        PopularSnsFragment popular = null;
        for (Fragment host : feed.get().getSupportFragmentManager().getFragments()) {
            // The popular tab is a child of a hosting fragment, so each host's child manager is
            // searched. The last match wins, and none found leaves null.
            for (Fragment f : host.getChildFragmentManager().getFragments()) if (f instanceof PopularSnsFragment) popular = (PopularSnsFragment) f;
        }
        // Copied into a variable that is never reassigned, so the lambda below can capture it.
        PopularSnsFragment tab = popular;
        waitUntil("the video note", () -> position(tab, noteId) >= 0);
        RecyclerView list = tab.requireView().findViewById(R.id.refresh_recycler_view);
        int pos = position(tab, noteId);
        list.scrollToPosition(pos);
        // The list is measured and laid out by hand, very tall, so the scrolled-to row is bound.
        // Without this, `findViewHolderForAdapterPosition` returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        VideoPlayerLayout card = list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.video_player);
        View start = card.findViewById(R.id.start);
        View cover = card.findViewById(R.id.video_cover);

        start.performClick();
        // The fake TextureView never creates a surface on its own, so the listener is invoked
        // directly with a new SurfaceTexture to let playback begin.
        MediaPlayerManager.INSTANCE.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Hiding the cover is the visible sign that playback has begun.
        waitUntil("playback", () -> cover.getVisibility() == View.GONE);
        assertEquals(url, MediaPlayerManager.INSTANCE.getDataSource());
        // a tap on the video turns the sound on (videos start muted)
        card.findViewById(R.id.surface_container).performClick();
        assertFalse(MediaPlayerManager.INSTANCE.getMuted());

        // Pausing the activity must release the current layout and the data source, and restore
        // the play button and cover, as asserted next.
        feed.pause();
        assertNull(VideoPlayerManager.INSTANCE.getCurrentLayout());
        assertNull(MediaPlayerManager.INSTANCE.getDataSource());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    private static int position(PopularSnsFragment tab, long noteId) {
        java.util.List<?> data = tab.getAdapter().getData();
        // Other item types in the adapter are skipped; -1 means the note is not loaded yet.
        for (int i = 0; i < data.size(); i++) if (data.get(i) instanceof SnsNote && ((SnsNote) data.get(i)).getNoteId() == noteId) return i;
        return -1;
    }
}
