/*
 * Copies the "boxKey" and "title" values from a routing extras bundle onto a
 * MessageDetailsActivity. A null bundle does nothing, and each key is read only when present, so
 * an absent key leaves that field at its current value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package club.daltelio.ui.message.other

import android.os.Bundle

import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

// Writes the router parameters straight into the activity's protected fields, which lie in the same package.
class `MessageDetailsActivity$$Router`<T : MessageDetailsActivity?> : IRouter<T> {
    override fun bind(t: T, extras: Bundle?) {
        if (extras != null) {
            if (extras.containsKey("boxKey")) {
                // A non-string value or a null target makes this block throw. The exception is
                // printed, this field stays unchanged, and the other key is still bound.
                try {
                    val `object` = extras["boxKey"]
                    RouterManager.castTo<Any?>(`object`)
                    t!!.boxKey = `object` as String?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (extras.containsKey("title")) {
                try {
                    val `object` = extras["title"]
                    RouterManager.castTo<Any?>(`object`)
                    t!!.title = `object` as String?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
