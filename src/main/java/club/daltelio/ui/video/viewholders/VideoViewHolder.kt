/*
 * Binds one video entry to a grid cell. It sizes and loads the cover from the video path, shows
 * the formatted duration, and shows the selection mark only for selected entries.
 */
package club.daltelio.ui.video.viewholders

import android.content.Context
import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.player.VideoHelper
import club.daltelio.ui.video.model.VideoInfo

class VideoViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {


    private val coverImage: FrescoImageView = itemView.findViewById(R.id.video_cover)
    private val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
    private val durationText: TextView = itemView.findViewById(R.id.duration)

    fun bindVideo(videoInfo: VideoInfo) {
        // Integer division gives a square a quarter of the screen wide, for example 1080 pixels
        // wide gives a 270 by 270 resize.
        val size = ScreenUtils.getScreenWidth() / 4
        coverImage.setResize(Point(size,size))
        coverImage.load(videoInfo.path, 0)
        durationText.text = VideoHelper.formatDuration(videoInfo.duration)
        selectedIcon.visibility = if(videoInfo.isSelect) View.VISIBLE else View.GONE
    }

}
