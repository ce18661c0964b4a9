/*
 * Declares the video side of the publish screen: setting, reading and removing the one selected
 * video, showing upload progress, and starting a preview.
 */
package club.daltelio.ui.sns.publish.presenters

import android.view.View
import club.daltelio.ui.video.model.VideoInfo

interface IPublishVideoPresenter {

    fun removeVideo(video: VideoInfo, view: View)

    fun setVideo(video: VideoInfo)

    fun setUploadProgress(progress: Int)
    fun getVideo(): VideoInfo?

    fun previewVideo()
}
