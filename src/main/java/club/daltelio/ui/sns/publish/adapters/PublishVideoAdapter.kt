package club.daltelio.ui.sns.publish.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.ui.sns.publish.presenters.IPublishVideoPresenter
import club.daltelio.ui.sns.publish.viewholders.VideoViewHolder
import club.daltelio.ui.video.model.VideoInfo

/**
 * Displays the single chosen video along with the shared upload progress. setVideo replaces any
 * earlier entry, so the list holds zero or one item, and getVideo returns that item or null. Every
 * bind passes the presenter and the latest progress into the holder.
 */
class PublishVideoAdapter(videoPresenter: IPublishVideoPresenter) : RecyclerView.Adapter<VideoViewHolder>() {
    private var presenter: IPublishVideoPresenter
    private val videoList = ArrayList<VideoInfo>()
    /**
     * Shared by all holders, and it starts at 0 before any progress is reported.
     */
    private var uploadProgress = 0

    init {
        presenter = videoPresenter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.publish_video, parent, false)
        return VideoViewHolder(view)
    }

    fun setVideo(videoInfo: VideoInfo) {
        // Clearing first keeps at most one video in the list.
        videoList.clear()
        videoList.add(videoInfo)
        notifyDataSetChanged()
    }

    /**
     * uploadProgress goes to every bound holder, so the whole list is redrawn.
     */
    fun setUploadProgress(progress: Int) {
        this.uploadProgress = progress
        notifyDataSetChanged()
    }

    fun removeVideo(videoInfo: VideoInfo) {
        // Removing the held video empties the list, so getItemCount becomes 0 and getVideo returns
        // null.
        videoList.remove(videoInfo)
        notifyDataSetChanged()
    }

    fun getVideo(): VideoInfo? {
        return if (videoList.isNotEmpty())
            videoList[0]
        else null
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videoList[position]
        holder.bind(video, presenter, uploadProgress)
    }

    override fun getItemCount(): Int {
        return videoList.size
    }
}
