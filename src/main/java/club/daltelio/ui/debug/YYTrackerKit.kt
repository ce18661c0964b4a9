/*
 * DoraemonKit tool entry whose click opens DebugPanelActivity with an _action extra set to
 * yytracker and returns true; onAppInit does nothing, and the icon and name come from the
 * dk_kit_tracker resources.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import club.daltelio.R

import com.didichuxing.doraemonkit.kit.AbstractKit

@Keep
class YYTrackerKit : AbstractKit() {
    override fun onAppInit(context: Context?) {
    }

    override fun onClickWithReturn(activity: Activity): Boolean {
        activity.startActivity(Intent(activity, DebugPanelActivity::class.java).apply {
            putExtra("_action", "yytracker")
        })
        return true
    }

    override fun getIcon(): Int {
        return R.mipmap.dk_kit_tracker
    }

    override fun getName(): Int {
        return R.string.dk_kit_tracker
    }
}
