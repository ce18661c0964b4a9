/*
 * Base contract for player wrappers: duration is a millisecond value set by the caller, while
 * mediaDuration and currentPosition come from the underlying player.
 */
package club.daltelio.player

import android.view.Surface

abstract class AbstractMediaPlayer {
    abstract val mediaDuration: Long

    abstract fun setSurface(surface: Surface)

    abstract fun setVolume(left: Float, right: Float)
    var duration: Long = 0
    var dataSource: String? = null
    abstract val currentPosition: Long

    abstract fun prepare()
    abstract fun release()
}
