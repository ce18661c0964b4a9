/*
 * Router binding for CropImageActivity. bind returns early when the bundle is null or has no "uri"
 * key. A value that is not a String makes the cast throw, and the exception is printed and
 * imageUri is left unchanged.
 */
package club.daltelio.ui.sns.avatar

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

// Copies the "uri" router parameter from the bundle into the activity
class `CropImageActivity$$Router`<T : CropImageActivity> : IRouter<T> {
    override fun bind(activity: T, bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        if (!bundle.containsKey("uri")) {
            return
        }
        try {
            val value = bundle.get("uri")
            RouterManager.castTo<Any>(value)
            activity.imageUri = value as String?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
