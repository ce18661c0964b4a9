// Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java; not served, and its FFmpeg native
// libraries cannot load here):
// without FFmpeg the ijk player plays through the platform player; its FFmpeg options are kept
// but have nothing to act on.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

/**
 * setOption stores each value under a "category:name" key that nothing reads, whereas ijkplayer
 * hands options to FFmpeg.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Map<String, Object> options = new HashMap<>();

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /** Network read speed in bytes per second; the platform player reports none. */
    public long getTcpSpeed() {
        return 0;
    }
}
