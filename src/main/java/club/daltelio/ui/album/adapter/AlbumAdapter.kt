/*
 * Backs a photo picker grid that puts a camera cell first, except when deviceName is "Pixel 3".
 * Photos arrive through addPhotos. Tapping a photo toggles it in selectedPhotos, whose order sets
 * each PhotoInfo's 1-based selectIndex, up to maxSelectCount. Each toggle redraws the whole grid.
 * If the context implements IAlbumActivityListener, the toggle also reports whether any photo is
 * still selected.
 */
package club.daltelio.ui.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.ui.album.listener.IAlbumActivityListener
import club.daltelio.ui.album.model.PhotoInfo
import club.daltelio.ui.album.viewholders.CameraViewHolder
import club.daltelio.ui.album.viewholders.PhotoViewHolder

class AlbumAdapter(
    private val context: Context,
    private val maxSelectCount: Int,
    private val deviceName: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private val photos = ArrayList<PhotoInfo>()
    /**
     * Holds the photos in the order they were selected, so position i holds the photo with
     * selectIndex i+1.
     */
    val selectedPhotos = ArrayList<PhotoInfo>()

    private fun deselectPhoto(info: PhotoInfo) {
        info.selectIndex = -1
        selectedPhotos.remove(info)
        // Removing a photo shifts the later ones, so all indexes are renumbered: deselecting B
        // from [A,B,C] leaves A=1 and C=2.
        selectedPhotos.forEachIndexed { index, photo ->
            photo.selectIndex = index + 1
        }
        notifyDataSetChanged()
    }

    private fun selectPhoto(info: PhotoInfo) {
        // At the cap the tap is ignored: with maxSelectCount 9, a tenth photo is not added.
        if (selectedPhotos.size < maxSelectCount) {
            selectedPhotos.add(info)
            info.selectIndex = selectedPhotos.size
            notifyDataSetChanged()
        }
    }

    fun addPhotos(list: ArrayList<PhotoInfo>) {
        // This does not notify the adapter, so the caller must refresh it after adding photos.
        photos.addAll(list)
    }

    override fun getItemCount(): Int {
        return if (deviceName == "Pixel 3") {
            photos.size
        } else {
            // The extra slot is the camera cell at position 0.
            photos.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && deviceName != "Pixel 3") {
            TYPE_CAMERA
        } else {
            TYPE_PHOTO
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val params = holder.itemView?.layoutParams
        // Each cell's height is a quarter of the screen width, so a 1080 px wide screen gives 270
        // px.
        params?.height = ScreenUtils.getScreenWidth() / 4
        holder.itemView?.layoutParams = params
        if (holder is PhotoViewHolder) {
            // 普通type
            val info = if (deviceName == "Pixel 3") {
                photos[position]
            } else {
                // The index is shifted by one to skip the camera cell at position 0.
                photos[position - 1]
            }
            // The flag tells the holder that the selection cap has been reached.
            holder.bind(info, selectedPhotos.size == maxSelectCount)
            holder.itemView.setOnClickListener {
                // A selectIndex above zero means selected, and -1 means not selected.
                if (info.selectIndex > 0) {
                    deselectPhoto(info)
                } else {
                    selectPhoto(info)
                }

                if (context is IAlbumActivityListener) {
                    context.onFullscreenChanged(selectedPhotos.size > 0)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_CAMERA) {
            val itemView = layoutInflater.inflate(R.layout.viewholder_camera, parent, false)
            CameraViewHolder(context, itemView)
        } else {
            val itemView = layoutInflater.inflate(R.layout.viewholder_photo, parent, false)
            PhotoViewHolder(itemView)
        }
    }

    companion object {
        const val TYPE_PHOTO = 2
        const val TYPE_CAMERA = 1
    }
}
