/*
 * Declares the two publish entry points, one for an image post and one for a video post, plus a
 * cancel call.
 */
package club.daltelio.ui.sns.publish.presenters

import club.daltelio.ui.album.model.BitmapInfo
import club.daltelio.ui.video.model.VideoInfo

interface IPublishPresenter {

    fun publish(imageList: List<BitmapInfo>, content: String)

    fun publishVideo(videoInfo: VideoInfo, content: String)

    fun cancel()
}
