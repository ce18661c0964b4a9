/*
 * Tracks the single playing layout so a new start releases it.
 */
package club.daltelio.player

object VideoPlayerManager {
    var currentLayout: VideoPlayerLayout? = null

    fun releaseCurrent() {
        currentLayout?.releasePlayer()
        currentLayout = null
    }
}
