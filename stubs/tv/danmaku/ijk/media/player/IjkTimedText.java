// Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java; not served, and its FFmpeg native
// libraries cannot load here):
// a timed text (subtitle) line.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }
}
