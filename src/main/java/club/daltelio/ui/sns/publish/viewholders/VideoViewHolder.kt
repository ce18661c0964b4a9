/*
 * Binds the chosen-video tile: loads the video path into the image view, switches between a play
 * icon and an upload progress label by uploadProgress, opens the preview on any tap of the item,
 * and wires the delete icon to the video presenter's removeVideo.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.publish.presenters.IPublishVideoPresenter
import club.daltelio.ui.video.model.VideoInfo
import club.daltelio.utils.ImageUtils

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(videoInfo: VideoInfo, videoPresenter: IPublishVideoPresenter, uploadProgress: Int) {
        itemView.let {
            ImageUtils.loadImage(it.findViewById<FrescoImageView>(R.id.image), videoInfo.path, true, R.drawable.lazy_load)
            // Progress from 1 to 99 hides play and shows the label; for example, 42 gives the
            // upload_progress string, a line break and 42%.
            if (uploadProgress in 1..99) {
                it.findViewById<TextView>(R.id.upload_progress).visibility = View.VISIBLE
                it.findViewById<ImageView>(R.id.play).visibility = View.GONE
                it.findViewById<TextView>(R.id.upload_progress).text = "${itemView.context.getString(R.string.upload_progress)} \n $uploadProgress%"
            } else if (uploadProgress == 0) {
                it.findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.upload_progress).visibility = View.GONE
            }

            // A tap anywhere on the item opens the video preview, whatever the upload progress.
            it.setOnClickListener {
                videoPresenter.previewVideo()
            }

            it.findViewById<ImageView>(R.id.delete).setOnClickListener {
                // Unlike the photo delete listener, this passes the whole itemView rather than the
                // tapped icon.
                videoPresenter.removeVideo(videoInfo, itemView)
            }
        }
    }
}
