/*
 * Copies the "title" and "from" router params from the launch bundle into the activity's fields. A
 * null bundle or a missing key leaves the field at its empty-string default. A value of another
 * type fails the cast, is caught and printed, and leaves the field unchanged.
 */
package club.daltelio.ui.sns.publish

import android.os.Bundle

import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `PublishActivity$$Router`<T : PublishActivity> : IRouter<T> {
    override fun bind(activity: T, bundle: Bundle?) {
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                try {
                    val value = bundle["title"]
                    RouterManager.castTo<Any>(value)
                    activity.title = value as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (bundle.containsKey("from")) {
                try {
                    val value = bundle["from"]
                    RouterManager.castTo<Any>(value)
                    activity.from = value as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
