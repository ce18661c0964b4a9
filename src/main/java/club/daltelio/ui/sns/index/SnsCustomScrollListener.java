/*
 * Auto-plays at most one video in a RecyclerView feed of SnsVideoViewHolder rows. After every
 * scroll-state change (with a 10 ms delay) and on scroll events while idle or dragging,
 * autoPlayVisibleVideo checks the player VideoPlayerManager holds as current. It releases that
 * player if its row has left the visible range or fails isMostlyVisible, and otherwise keeps it
 * playing. Only on network type 1 does it then start the first visible video row that passes
 * isMostlyVisible. SnsDetailActivity also calls the static method directly.
 */
package club.daltelio.ui.sns.index;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.daltelio.FFApplication;
import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.player.MediaPlayerManager;
import club.daltelio.player.VideoPlayerLayout;
import club.daltelio.player.VideoPlayerManager;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;

public class SnsCustomScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 播放视频，屏幕内临界值
     */
    private final static int PLAY_HEIGHT_THRESHOLD = ScreenUtils.dp2px(FFApplication.getInstance(), 75f);

    /**
     * Last state seen in onScrollStateChanged; it stays -1 until the first change, so onScrolled
     * skips autoplay until then.
     */
    private int scrollState = -1;
    /**
     * Main-thread handler, so the delayed check reads views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only LinearLayoutManager is handled; a null list, a missing manager or any other manager
     * type makes this a no-op.
     */
    public static void autoPlayVisibleVideo(final RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();

            FrameLayout currentPlayLayout = VideoPlayerManager.INSTANCE.getCurrentLayout();
            if (currentPlayLayout != null) {
                // The current layout's tag must hold its adapter position as an Integer; a missing
                // tag would fail the unboxing.
                int position = (Integer) currentPlayLayout.getTag();
                if (position < first || position > last) {//播放器播放未见
                    VideoPlayerManager.INSTANCE.releaseCurrent();
                } else {
                    // A running video that is still in range and mostly visible is kept, and no
                    // other video is started.
                    if (isMostlyVisible(VideoPlayerManager.INSTANCE.getCurrentLayout())) {
                        return;
                    } else {
                        VideoPlayerManager.INSTANCE.releaseCurrent();
                    }
                }
            }
            // autoplay only when the network type is 1
            if (NetUtils.getNetworkType(recyclerView.getContext()) != 1) {
                return;
            }

            // Scans top to bottom and returns after the first video row that passes
            // isMostlyVisible, so the topmost qualifying video wins.
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder instanceof SnsVideoViewHolder) {
                    SnsVideoViewHolder playerVideoHolder = (SnsVideoViewHolder) viewHolder;
                    VideoPlayerLayout videoPlayerLayout = playerVideoHolder.getVideoPlayerLayout();
                    if (isMostlyVisible(videoPlayerLayout)) {
                        // Identity comparison with the media player's data source: when it is the
                        // same object, this video is already the source and nothing changes.
                        if (videoPlayerLayout.getVideoUrl() == MediaPlayerManager.INSTANCE.getDataSource()) {
                            return;
                        } else {
                            VideoPlayerManager.INSTANCE.releaseCurrent();
                            // Releasing first keeps a single layout registered as current when
                            // playback starts.
                            VideoPlayerManager.INSTANCE.setCurrentLayout(videoPlayerLayout);
                            VideoPlayerManager.INSTANCE.getCurrentLayout().startPlayback();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides if a player is at least 40% on screen. Example with a 400 px tall view and a 200 px
     * threshold: a top at y = -250 gives 200 + 250 = 450 >= 400, so false. A top at y = -100 gives
     * 300 < 400; the visible rect is then 300 px tall, and 300 / 400 = 0.75 >= 0.4, so true.
     */
    private static boolean isMostlyVisible(VideoPlayerLayout videoPlayerLayout) {
        if (videoPlayerLayout == null) {
            return false;
        }
        int[] location = new int[2];
        videoPlayerLayout.getLocationInWindow(location);
        //ViewHolder在屏幕下方不可见时
        if (location[1] > 0 && location[1] >= ScreenUtils.getScreenHeight()) {
            return false;
        //ViewHolder在屏幕上方不可见时
        } else if (location[1] < 0 && PLAY_HEIGHT_THRESHOLD - location[1] >= videoPlayerLayout.getHeight()) {
            return false;
        } else {
            Rect drawRect = new Rect();
            videoPlayerLayout.getGlobalVisibleRect(drawRect);
            float percent = (float) (drawRect.bottom - drawRect.top) / (float)videoPlayerLayout.getHeight();
            return percent >= 0.4f;
        }
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
        // The 10 ms delay lets the list settle into its new state before visibility is read; one
        // callback is queued for every state change.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayVisibleVideo(recyclerView);
            }
        }, 10);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // SETTLING frames are skipped; the delayed check covers them once the state returns to
        // IDLE.
        if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE ||
                this.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            autoPlayVisibleVideo(recyclerView);
        }
    }
}
