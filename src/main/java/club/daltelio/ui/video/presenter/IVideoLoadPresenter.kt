/*
 * Contract for querying videos with an optional filter and answering through a listener.
 */
package club.daltelio.ui.video.presenter

interface IVideoLoadPresenter {
    fun loadVideos(selection: String?, selectionArgs: Array<String>?, listener: VideoLoadPresenter.OnLoadVideoListener)
}
