/*
 * A callback through which the view is told whether the image at a page position has loaded.
 */
package club.daltelio.ui.viewphotos

interface ViewPhotosContract {

    interface View {
        fun setImageLoaded(position: Int, loaded: Boolean)
    }

}
