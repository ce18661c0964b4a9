package club.daltelio.ui.album.listener

/**
 * Implement this interface if your activity wants to be notified when the album
 * is fullscreen-ed or closed.
 */
interface IAlbumActivityListener {

    /**
     * Receives true when the album goes fullscreen, false when it leaves.
     */
    fun onFullscreenChanged(fullscreen: Boolean)

    fun onAlbumClosed()
}
