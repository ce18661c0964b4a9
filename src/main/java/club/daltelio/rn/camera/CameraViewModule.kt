/*
 * Maps an Android permission check result to the status string the JS side expects. Any code other
 * than granted or denied, for example PERMISSION_DENIED_APP_OP, reads as not-determined.
 */
package club.daltelio.rn.camera

import androidx.core.content.PermissionChecker

/**
 * Permission status names handed to JS for a checkSelfPermission result.
 */
object CameraViewModule {
    fun toPermissionStatus(status: Int): String {
        return when (status) {
            PermissionChecker.PERMISSION_GRANTED -> "authorized"
            PermissionChecker.PERMISSION_DENIED -> "denied"
            else -> "not-determined"
        }
    }
}
