/*
 * Binds one chosen photo in the publish grid: loads its image path into the image view with
 * lazy_load as the placeholder, and wires the delete icon to the photo presenter's removePhoto.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.sns.publish.presenters.IPublishPhotoPresenter
import club.daltelio.utils.ImageUtils

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bitmapInfo: BitmapInfo, photoPresenter: IPublishPhotoPresenter) {
        itemView.let {
            ImageUtils.loadImage(it.findViewById<FrescoImageView>(R.id.image), bitmapInfo.imagePath, true, R.drawable.lazy_load)

            // Inside this listener, it is the tapped delete icon, so removePhoto receives that
            // icon rather than itemView.
            it.findViewById<ImageView>(R.id.delete).setOnClickListener {
                photoPresenter.removePhoto(bitmapInfo, it)
            }
        }
    }
}
