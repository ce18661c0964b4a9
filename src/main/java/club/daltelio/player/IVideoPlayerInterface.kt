package club.daltelio.player

import club.daltelio.baselibrary.view.IBaseView

/**
 * What the shared player and the list's scroll listener call on a video layout.
 */
interface IVideoPlayerInterface {
    fun startPlayback()
    fun setVideoData(videoUrl: String, coverImageUrl: String, videoWidth: Int, videoHeight: Int, duration: Long, videoId: String, noteId: String, baseView: IBaseView?)
    fun onCompletion()
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onPlayerInfo(what: Int, extra: Int)
    fun onPlayStart()
    fun onPlayProgress()
    fun onBufferingUpdate(percent: Int)
    fun releasePlayer()
    fun getVideoUrl(): String?
}
