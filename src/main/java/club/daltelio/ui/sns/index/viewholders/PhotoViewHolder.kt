/*
 * A plain RecyclerView holder for one photo: bindData takes an image URL string and loads it into
 * the photo view with the lazy_load placeholder.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.utils.ImageUtils

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mPhotoView: FrescoImageView = itemView.findViewById(R.id.photo)

    fun bindData(data: String) {
        ImageUtils.loadImageWithSize(mPhotoView, data, false, R.drawable.lazy_load, null)
    }
}
