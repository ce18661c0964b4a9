/*
 * Supplies a ViewPager with one zoomable PhotoDraweeView per stored URL, counted by getCount.
 * instantiateItem loads the page's URL through a Fresco controller, adds the view and returns that
 * view as the page key, which destroyItem later removes. When the final image arrives, the page's
 * position is reported loaded to the contract view.
 */
package club.daltelio.ui.viewphotos.adapters

import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.ui.viewphotos.ViewPhotosContract
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import me.relex.photodraweeview.PhotoDraweeView

class PhotoPageAdapter(val view: ViewPhotosContract.View) : PagerAdapter() {

    private val photoUrls: ArrayList<String> = ArrayList()

    override fun getCount(): Int {
        return photoUrls.size
    }

    /**
     * An empty list is ignored, so the earlier URLs stay; otherwise the list is replaced in place.
     */
    fun setPhotoUrls(data: List<String>) {
        if (data.isEmpty()) {
            return
        }
        photoUrls.clear()
        photoUrls.addAll(data)

    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoDraweeView(container.context)
        val controller = Fresco.newDraweeControllerBuilder()
        controller.setUri(photoUrls[position])
        controller.setOldController(photoView.controller)
        controller.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                super.onFinalImageSet(id, imageInfo, anim)
                // Loaded is reported before the null check, so a page counts as loaded even
                // without image info.
                view.setImageLoaded(position = position, loaded = true)
                if (imageInfo == null) {
                    return
                }
                // Hands the decoded width and height to the zoomable view.
                photoView.update(imageInfo.width, imageInfo.height)

            }
        })
        photoView.controller = controller?.build()
        try {
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } catch (e: Exception) {
            // If adding fails, the error is logged and the view is still returned as the page key.
            ActionLog.logEvent("photo_instantiate", e.message)
            e.printStackTrace()
        }

        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, netPhotoView: Any) {
        container.removeView(netPhotoView as View)

    }
}
