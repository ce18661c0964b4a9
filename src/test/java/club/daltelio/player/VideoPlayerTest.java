package club.daltelio.player;

import static club.daltelio.media.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import club.daltelio.R;
import club.daltelio.TestFFApplication;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayerTest {

    @Test
    public void theFeedPlayerPlaysANotesVideoAndStopsWhenReleased() throws Exception {
        String url = TestFFApplication.server.getBaseUrl() + "files/seed/clip.mp4";
        // the device's decoder knows this stream: 15 s, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerLayout card = new VideoPlayerLayout(feed);
        feed.setContentView(card);
        card.setVideoData(url, TestFFApplication.server.getBaseUrl() + "files/seed/cover.png", 1280, 720, 15, "v1", "n1", null);
        View start = card.findViewById(R.id.start);
        View cover = card.findViewById(R.id.video_cover);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertSame(card, VideoPlayerManager.INSTANCE.getCurrentLayout());
        // the display gives the new texture view its surface
        TextureView texture = MediaPlayerManager.INSTANCE.getTextureView();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        waitUntil("playback", () -> cover.getVisibility() == View.GONE);
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.loading).getVisibility());
        assertEquals(url, MediaPlayerManager.INSTANCE.getDataSource());

        // a tap on the video turns the sound on (videos start muted)
        card.findViewById(R.id.surface_container).performClick();
        assertFalse(MediaPlayerManager.INSTANCE.getMuted());
        assertEquals(feed.getString(R.string.fa_icon_volume_on), ((TextView) card.findViewById(R.id.volume)).getText().toString());

        // scrolled away: the feed releases the player and the card is back to its cover
        VideoPlayerManager.INSTANCE.releaseCurrent();
        assertNull(VideoPlayerManager.INSTANCE.getCurrentLayout());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
