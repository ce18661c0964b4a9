/*
 * Supplies the grid cells: an optional record cell at position 0 followed by one cell per
 * VideoInfo, with at most one video selected. Whether the record cell exists is recomputed by
 * hasCamera on each call, and every conversion between adapter position and list index shifts by
 * one when it does. A click on a video goes through onItemClick, which enforces the 2 to 60 second
 * range, flips isSelect flags, refreshes the affected cells and tells the listener whether
 * anything is selected.
 */
package club.daltelio.ui.video.adapter

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.ui.video.listener.ISelectVideoActivityListener
import club.daltelio.ui.video.model.VideoInfo
import club.daltelio.ui.video.viewholders.RecordVideoViewHolder
import club.daltelio.ui.video.viewholders.VideoViewHolder

class VideoAdapter(private val context: Context, private val listener: ISelectVideoActivityListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Grows only through addVideos and is never cleared.
     */
    private var videoList: ArrayList<VideoInfo> = ArrayList()
    /**
     * Mirrors the single item whose isSelect flag is true.
     */
    private var selectedVideo: VideoInfo? = null

    fun addVideos(list: ArrayList<VideoInfo>) {
        this.videoList.addAll(list)
    }

    fun getSelectedVideo(): VideoInfo? {
        return selectedVideo
    }

    override fun getItemCount(): Int {
        // For example, 10 videos plus a qualifying camera gives 11 cells.
        return videoList.size + if (hasCamera()) 1 else 0
    }

    // The record item at position 0 is shown only when the first camera reports a hardware level above LEGACY
    private fun hasCamera(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val camera = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = camera.cameraIdList
            // Only the first camera id is consulted, and a missing hardware-level value makes the
            // !! throw.
            return  cameraIds.isNotEmpty() &&
                    camera.getCameraCharacteristics(cameraIds[0])[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!! != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        }
        // Before Lollipop there is never a record cell.
        return false
    }

    companion object {
        /**
         * Takes the adapter explicitly because it lives in the companion object; an out-of-range
         * duration shows a toast and leaves the selection unchanged.
         */
        private fun onItemClick(videoInfo: VideoInfo, adapter: VideoAdapter, view: View) {
            if (videoInfo.duration < 2000) {
                ToastUtils.showStringRes(R.string.video_short)
                return
            }
            if (videoInfo.duration > 60 * 1000) {
                ToastUtils.showStringRes(R.string.video_long)
                return
            }
            // Clears the previous item; with the record cell shown, a previous item at list index
            // 2 refreshes position 3.
            if (adapter.selectedVideo != null) {
                adapter.selectedVideo!!.isSelect = false
                adapter.notifyItemChanged(adapter.videoList.indexOf(adapter.selectedVideo!!) + if (adapter.hasCamera()) 1 else 0)
            }
            // Tapping the selected item again clears the selection, since its flag was already
            // reset above; tapping another item moves the selection to it.
            if (adapter.selectedVideo != videoInfo) {
                videoInfo.isSelect = true
                adapter.selectedVideo = videoInfo
                adapter.notifyItemChanged(adapter.videoList.indexOf(videoInfo) + if (adapter.hasCamera()) 1 else 0)
                adapter.listener.onSelectionChanged(true)
            } else {
                adapter.selectedVideo = null
                adapter.listener.onSelectionChanged(false)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // 1 marks the record cell and 2 a video cell, matching the branches in onCreateViewHolder.
        return if (hasCamera() && position == 0) {
            1
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val layoutParams = holder.itemView?.layoutParams
        layoutParams?.height = ScreenUtils.getScreenWidth() / 4
        holder.itemView?.layoutParams = layoutParams
        if (holder is VideoViewHolder) {
            // With the record cell present, position 1 maps to list index 0.
            val bindVideo = videoList[if (hasCamera()) position - 1 else position]
            holder.bindVideo(bindVideo)
            // The listener is reassigned on each bind so that a recycled view acts on the item
            // currently bound to it.
            holder.itemView.setOnClickListener { view: View -> onItemClick(bindVideo, this, view) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = layoutInflater.inflate(R.layout.viewholder_record_video, parent, false)
            // The record cell gets only its height set in onBindViewHolder, with no data bound.
            RecordVideoViewHolder(context, view)
        } else {
            val view = layoutInflater.inflate(R.layout.viewholder_video, parent, false)
            VideoViewHolder(context, view)
        }
    }
}
