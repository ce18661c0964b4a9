/*
 * Sends the user to the system screen for this app's settings, falling back to the general
 * settings screen.
 */
package club.daltelio.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingUtils {

    /**
     * Opens this app's page in the system settings, where its permissions can be granted; the
     * general settings screen when that page cannot be opened.
     */
    @JvmStatic
    fun openSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // The fallback always adds NEW_TASK. If this start also fails, the exception reaches
            // the caller.
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
