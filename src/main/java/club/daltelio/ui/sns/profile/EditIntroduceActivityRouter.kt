/*
 * Copies the "content" bundle entry into the activity's initialContent. A null bundle or a missing
 * key leaves the field unchanged, and a failed cast only prints its stack trace.
 */
package club.daltelio.ui.sns.profile

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `EditIntroduceActivity$$Router`<T : EditIntroduceActivity> : IRouter<T> {
    override fun bind(activity: T, bundle: Bundle?) {
        bundle ?: return
        if (bundle.containsKey("content")) {
            try {
                activity.initialContent = RouterManager.castTo(bundle.get("content"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
