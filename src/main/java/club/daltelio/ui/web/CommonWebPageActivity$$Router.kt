/*
 * Copies the "url" and "open_type" entries of a routing Bundle onto the matching fields of a
 * CommonWebPageActivity. A null Bundle or an absent key leaves the field at its default, and a
 * failed cast is printed and skipped.
 */
package club.daltelio.ui.web

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `CommonWebPageActivity$$Router`<T : CommonWebPageActivity> : IRouter<T> {
    override fun bind(t: T, params: Bundle?) {
        if (params != null) {
            if (params.containsKey("url")) {
                try {
                    val obj = params.get("url")
                    RouterManager.castTo<java.lang.String?>(obj)
                    t.url = obj as String?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (params.containsKey("open_type")) {
                try {
                    val obj = params.get("open_type")
                    RouterManager.castTo<java.lang.Integer?>(obj)
                    // A null or non-integer value throws here and is caught, so openType keeps its
                    // default.
                    t.openType = obj as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
