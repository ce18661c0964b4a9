/*
 * Adds a DoraemonKit tool entry with the debug icon and the dk_kit_other label. A tap opens
 * DebugPanelActivity, and onAppInit does nothing.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import club.daltelio.R

import com.didichuxing.doraemonkit.kit.AbstractKit

@Keep
class DebugsKit : AbstractKit() {
    override fun onAppInit(context: Context?) {
    }

    /**
     * The activity is started first, then true is returned.
     */
    override fun onClickWithReturn(activity: Activity) =
        true.also {
            activity.startActivity(Intent(activity,DebugPanelActivity::class.java))
        }

    override fun getIcon(): Int {
        return R.mipmap.dk_kit_debug
    }

    override fun getName(): Int {
        return R.string.dk_kit_other
    }

}
