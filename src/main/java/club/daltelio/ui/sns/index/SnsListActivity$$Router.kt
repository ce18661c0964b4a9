/*
 * Copies the "title", "from", "refresh" and "tab" extras of a Bundle onto the matching fields of a
 * SnsListActivity. Each key is read in its own try block, so a missing key or a badly typed value
 * leaves only that field unchanged while the others still bind.
 */
package club.daltelio.ui.sns.index

import android.os.Bundle

import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `SnsListActivity$$Router`<T : SnsListActivity> : IRouter<T> {
    override fun bind(activity: T, extras: Bundle?) {
        // With no extras at all, nothing is bound and all four fields keep their current values.
        if (extras != null) {
            if (extras.containsKey("title")) {
                try {
                    val value = extras.get("title")
                    RouterManager.castTo<Any>(value)
                    // A null or non-String value makes this cast throw. The catch below prints the
                    // trace, and the field keeps whatever it held before.
                    activity.title = value as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (extras.containsKey("from")) {
                try {
                    val value = extras.get("from")
                    RouterManager.castTo<Any>(value)
                    activity.from = value as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (extras.containsKey("refresh")) {
                try {
                    val value = extras.get("refresh")
                    RouterManager.castTo<Any>(value)
                    activity.refresh = value as Boolean
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (extras.containsKey("tab")) {
                try {
                    val value = extras.get("tab")
                    RouterManager.castTo<Any>(value)
                    activity.tab = value as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
