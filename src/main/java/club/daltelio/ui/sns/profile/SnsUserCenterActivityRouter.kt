/*
 * Copies the "uid" entry of a Bundle into the activity's uid field. A null bundle or a missing key
 * leaves the field unchanged, and a value that is not a Long throws, which is caught and printed.
 */
package club.daltelio.ui.sns.profile

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `SnsUserCenterActivity$$Router`<T : SnsUserCenterActivity?> : IRouter<T> {
    override fun bind(t: T, bundle: Bundle?) {
        if (bundle != null && bundle.containsKey("uid")) {
            try {
                val value = bundle["uid"]
                RouterManager.castTo<Any>(value)
                t!!.uid = value as Long
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
