/*
 * Shows the picked photos in a list capped at nine, followed by one upload tile while there is
 * room. getItemCount and getItemViewType both derive from isFull. With 4 photos there are 5 items
 * and position 4 is the upload tile, while at 9 photos the tile disappears. Photo tiles are bound
 * with the presenter. The upload tile gets the presenter's base view and the remaining count.
 */
package club.daltelio.ui.sns.publish.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.presenters.IPublishPhotoPresenter
import club.daltelio.ui.sns.publish.viewholders.PhotoViewHolder
import club.daltelio.ui.sns.publish.viewholders.UploadPhotoViewHolder

class PublishPhotoAdapter(photoPresenter: IPublishPhotoPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var presenter: IPublishPhotoPresenter
    private val photoList = ArrayList<BitmapInfo>()
    private val uploadViewType = 1
    private val photoViewType = 2

    /**
     * Exposes the backing list as a read-only List, and its contents change as addPhotos and
     * removePhoto run.
     */
    val photos: List<BitmapInfo>
        get() = photoList

    /**
     * Nine is the same cap used by remainingCount and passed to the upload tile.
     */
    private val isFull: Boolean
        get() = photoList.size >= 9

    init {
        presenter = photoPresenter
    }

    fun addPhotos(list: List<BitmapInfo>) {
        photoList.addAll(list)
        notifyDataSetChanged()
    }

    fun removePhoto(photo: BitmapInfo) {
        // Removes the first equal entry, and a photo that is not in the list leaves it unchanged
        // but still triggers a redraw.
        photoList.remove(photo)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (!isFull) {
            photoList.size + 1
        } else {
            photoList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The upload slot sits at index photoList.size, one past the last photo.
        return if (!isFull && position == photoList.size) uploadViewType else photoViewType
    }

    val remainingCount: Int
        get() = 9 - photoList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UploadPhotoViewHolder) {
            holder.bind(remainingCount, 9)
        }
        // Photo positions run from 0 to size minus 1, so they index photoList directly.
        if (holder is PhotoViewHolder && photoList.size > 0) {
            val photo = photoList[position]
            holder.bind(photo, presenter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == uploadViewType) {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.publish_upload_photo, parent, false)
            val baseView = presenter.getBaseView()
            return UploadPhotoViewHolder(view, baseView)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.publish_photo, parent, false)
            return PhotoViewHolder(view)
        }
    }
}
