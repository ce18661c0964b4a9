/*
 * Binds one photo cell of the album grid. It loads the image downscaled to a square a quarter of
 * the screen wide, shows the photo's selection number as a badge, and, when asked, covers
 * unselected photos with a mask.
 */
package club.daltelio.ui.album.viewholders

import android.graphics.Point
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.album.model.PhotoInfo

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val photoView: FrescoImageView = itemView.findViewById(R.id.photo)
    private val selectedIndexView: TextView = itemView.findViewById(R.id.selected)
    private val photoMaskView: View = itemView.findViewById(R.id.photo_mask)

    fun bind(photoInfo: PhotoInfo, showMask: Boolean) {
        // Integer division: a 1080-pixel-wide screen gives a 270 by 270 resize target.
        val width = ScreenUtils.getScreenWidth() / 4
        photoView.setResize(Point(width, width))
        photoView.load(photoInfo.path, 0)
        // selectIndex above zero means the photo is selected, and its number is shown; zero or
        // less hides the badge.
        if (photoInfo.selectIndex > 0) {
            selectedIndexView.visibility = View.VISIBLE
            selectedIndexView.text = photoInfo.selectIndex.toString()
        } else {
            selectedIndexView.visibility = View.GONE
        }
        // Only unselected photos get the mask, so selected ones stay uncovered even when showMask
        // is true.
        if (showMask && photoInfo.selectIndex <= 0) {
            photoMaskView.visibility = View.VISIBLE
        } else {
            photoMaskView.visibility = View.GONE
        }
    }
}
