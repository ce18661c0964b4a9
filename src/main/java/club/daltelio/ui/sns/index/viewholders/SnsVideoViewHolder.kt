/*
 * Binds a video note by passing the note's low-quality video URL, screenshot, size, duration and
 * ids to the player layout, together with the listener's base view.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.player.VideoPlayerLayout
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.index.model.SnsNote

open class SnsVideoViewHolder(parent: ViewGroup) : BaseSnsViewHolder(parent, R.layout.sns_video) {

    val videoPlayerLayout: VideoPlayerLayout
        get() = itemView.findViewById(R.id.video_player)

    override fun bindData(data: SnsNote) {
        super.bindData(data)

        val video = data.relateVideo


        // Throws if relateVideo or its URL, screenshot or vid is null; playSeconds is widened to
        // Long.
        itemView.findViewById<VideoPlayerLayout>(R.id.video_player).setVideoData(
                video!!.lowVideoUrl!!,
                video.screenshotUrl!!,
                video.width,
                video.height,
                video.playSeconds.toLong(),
                video.vid!!,
                data.noteId.toString(),
                (mRecyclerItemViewClickListener as IBaseSnsInterface).asBaseView()

        )
        // The tag holds the layout position as it is at bind time.
        itemView.findViewById<VideoPlayerLayout>(R.id.video_player).setTag(layoutPosition)

    }
}
