/*
 * Video form of the similar-notes screen, opened through /discover_similar_videos with page id 52,
 * showing notes through VideoAdapter on a dark background. A PagerSnapHelper with a custom snap
 * distance makes scrolling settle with one item's top at the top of the list. A scroll listener
 * clears the foreground overlay of the item first in view when scrolling stops, and puts it back
 * on that item once scrolling starts again. setData fires that listener once after each load.
 * Pausing the screen releases the current video player.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import club.daltelio.R
import club.daltelio.baselibrary.extention.setTextColorRes
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.player.VideoPlayerManager
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.sns.index.SnsCustomScrollListener
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.widget.CustomTitleLinearLayout

@PageId(52)
@Router("/discover_similar_videos")
class SimilarVideosActivity : SimilarNotesActivity() {

    override fun createAdapter(): BaseRecyclerAdapter<SnsNote> = VideoAdapter()

    /**
     * Opts out of the base class's status bar compat handling.
     */
    override fun shouldUseStatusBarCompat(): Boolean {
        return false
    }

    /**
     * Set by setupScrollListener in onPostInit; setData reads it, so data must not arrive before
     * onPostInit.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private fun setupScrollListener() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            private var currentHolder: RecyclerView.ViewHolder? = null //居中的那个视频holder
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When idle, the current item is the first fully visible one, or else the first
                // partly visible. Its FrameLayout foreground is cleared and it is remembered. On
                // any other state, fg_discover_video goes back onto the remembered item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val currentItemPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition().run {
                        if (this == RecyclerView.NO_POSITION) {
                            linearLayoutManager.findFirstVisibleItemPosition()
                        } else this
                    }
                    // If no holder exists at that position (for example NO_POSITION, -1, on an
                    // empty list), currentHolder becomes null, and the next scroll covers nothing.
                    currentHolder = recyclerView.findViewHolderForAdapterPosition(currentItemPos).apply {
                        (this?.itemView as? FrameLayout)?.foreground  = null
                    }
                } else {
                    (currentHolder?.itemView as? FrameLayout)?.foreground =
                        resources.getDrawable(R.drawable.fg_discover_video)
                }
            }
        }
        getRecyclerView().addOnScrollListener(scrollListener)
    }

    private fun removeSnapListener(helper: PagerSnapHelper) {
        try {
            // Reads a declared field of SnapHelper by reflection, casts it to the helper's scroll
            // listener and removes that listener from the recycler view.
            val field = SnapHelper::class.java.getDeclaredField("for")
            field.isAccessible = true
            val scrollListener = field[helper] as RecyclerView.OnScrollListener
            getRecyclerView().removeOnScrollListener(scrollListener)
        } catch (e: Exception) {
            // If the lookup or cast fails, the error is recorded and the helper's listener stays
            // attached.
            recordError(e)
        }
    }

    private fun styleTitleBar() {
        // Gives the list the dark 0xFF121212 background, then restyles the shared title bar: its
        // container background and the center and left text colors.
        getRecyclerView().setBackgroundColor(0xFF121212.toInt())
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).containerLayout
            .setBackgroundResource(R.drawable.bg_video_title)
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).centerTextView.run {
            this.setTextColorRes(R.color.color_666666)
        }
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).txtTitleLeft?.let {
            it.setTextColorRes(R.color.color_666666)
        }
    }

    private fun setSnap() {
        val snapHelper=
            object : PagerSnapHelper() {
                // Snaps by the target's top offset instead of centering it. Example: a view whose
                // top is 120 px scrolls by (0, 120), so its top meets the list top.
                override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? =
                    intArrayOf(0, targetView.top)
            }
        snapHelper.attachToRecyclerView(getRecyclerView())
        // Must come after attachToRecyclerView, since attaching is what registers the listener
        // being removed.
        removeSnapListener(snapHelper)
    }

    override fun setData(data: List<SnsNote>) {
        super.setData(data)
        // 等setData执行后recycleview中才有数据，需要delay一点防止数据还没设置进去
        getRecyclerView().post {
            // Forcing an idle callback clears the overlay on the first item after each load,
            // without waiting for the user to scroll.
            scrollListener.onScrollStateChanged(getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE)
        }
    }

    /**
     * Styling and snapping come first, then the shared SnsCustomScrollListener, and last this
     * screen's own overlay listener, which setData depends on.
     */
    override fun onPostInit() {
        super.onPostInit()
        styleTitleBar()
        setSnap()
        getRecyclerView().addOnScrollListener(SnsCustomScrollListener())
        setupScrollListener()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the screen leaves the foreground.
        VideoPlayerManager.releaseCurrent()
    }
}
