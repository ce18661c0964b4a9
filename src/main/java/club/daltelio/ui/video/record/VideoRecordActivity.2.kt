/*
 * Two lookup tables map a display rotation constant to degrees; each value in the second table is
 * the first table's value plus 180, modulo 360.
 */
package club.daltelio.ui.video.record

import android.util.SparseIntArray
import android.view.Surface

// Degrees for each display rotation
private val rotationMap = SparseIntArray().apply {
    append(Surface.ROTATION_0, 90)
    append(Surface.ROTATION_90, 0)
    append(Surface.ROTATION_180, 270)
    append(Surface.ROTATION_270, 180)
}

private val inverseRotationMap = SparseIntArray().apply {
    append(Surface.ROTATION_0, 270)
    append(Surface.ROTATION_90, 180)
    append(Surface.ROTATION_180, 90)
    append(Surface.ROTATION_270, 0)
}
