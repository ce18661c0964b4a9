/*
 * Copies the "note_id" and "note_user_id" arguments into ReviewActivity's fields. Each key is
 * handled on its own. A missing key leaves its field unchanged. A value that is not a boxed Long
 * throws on the cast; the error is printed and the field also stays unchanged. Null args skip both
 * keys.
 */
package club.daltelio.ui.sns.review

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `ReviewActivity$$Router`<T : ReviewActivity> : IRouter<T> {
    override fun bind(activity: T, args: Bundle?) {
        args?.let {
            if (it.containsKey("note_id")) {
                try {
                    val result = it["note_id"]
                    RouterManager.castTo<Any>(result)
                    // A value stored as an Int, for example, fails this cast.
                    activity.noteId = result as Long
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("note_user_id")) {
                try {
                    val result = it["note_user_id"]
                    RouterManager.castTo<Any>(result)
                    activity.noteUserId = result as Long
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }
}
