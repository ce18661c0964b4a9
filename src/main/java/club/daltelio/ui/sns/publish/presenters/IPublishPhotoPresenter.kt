/*
 * Declares the photo side of the publish screen: setting, reading and removing the picked images,
 * scrolling to new ones, and exposing the base view.
 */
package club.daltelio.ui.sns.publish.presenters

import android.view.View
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.album.model.BitmapInfo

interface IPublishPhotoPresenter {

    fun setPhotos(photos: MutableList<BitmapInfo>)

    /**
     * 将发图布时新增的图片滚到视线内
     */
    fun scrollToLast()

    fun getPhotos(): MutableList<BitmapInfo>

    fun removePhoto(photo: BitmapInfo, view: View)

    fun getBaseView(): IBaseView
}
