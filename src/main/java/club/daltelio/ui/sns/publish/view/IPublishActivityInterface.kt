/*
 * Extends IBaseView with calls for the publishing, error and video-progress states, video preview,
 * ending the publish flow and reading selected product ids.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.view.IBaseView

interface IPublishActivityInterface : IBaseView {

    fun showPublishing()

    fun showVideoProgress(progress: Int)

    fun previewVideo()

    fun updatePublishState(hasPhotos: Boolean, hasVideos: Boolean)

    fun showPublishError()

    fun finishPublish()

    fun getSelectedProductIds(): List<Int>
}
