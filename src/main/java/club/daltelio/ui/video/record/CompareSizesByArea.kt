/*
 * Comparator for picking camera sizes by area. For example, 1920x1080 against 1280x720 gives
 * 2073600 minus 921600, so signum returns 1.
 */
package club.daltelio.ui.video.record

import android.util.Size

/**
 * Orders sizes by pixel area, smallest first; the products are taken as Long so large sizes cannot
 * overflow.
 */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int =
        java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
}
