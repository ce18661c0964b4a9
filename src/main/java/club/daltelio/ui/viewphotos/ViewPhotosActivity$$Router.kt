/*
 * Copies the images, index and title entries of a route Bundle into the matching fields of a
 * ViewPhotosActivity. Each key is read only when present. A failed cast throws inside that key's
 * own try block, so that field keeps its current value and the other keys are still applied.
 */
package club.daltelio.ui.viewphotos

import android.os.Bundle

import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `ViewPhotosActivity$$Router`<T : ViewPhotosActivity?> : IRouter<T> {

    override fun bind(activity: T, params: Bundle?) {
        if (params != null) {
            if (params.containsKey("images")) {
                try {
                    val value = params["images"]
                    RouterManager.castTo<Any?>(value)
                    ((value).also { activity!!.images = it as String? })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (params.containsKey("index")) {
                try {
                    // A null or non-Int value makes the cast below throw, leaving index unchanged.
                    val value = params["index"]
                    RouterManager.castTo<Any?>(value)
                    ((value).also { activity!!.index = it as Int })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (params.containsKey("title")) {
                try {
                    // The cast is to a non-null String, so a null title throws and the empty
                    // default stays.
                    val value = params["title"]
                    RouterManager.castTo<Any?>(value)
                    ((value).also { activity!!.title = it as String })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
