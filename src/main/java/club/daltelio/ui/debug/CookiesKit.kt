/*
 * Debug-toolkit entry that opens DebugPanelActivity with the "_action" extra set to "cookie". It
 * supplies its own icon and name resources for the toolkit panel.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import club.daltelio.R
import com.didichuxing.doraemonkit.kit.AbstractKit

@Keep
class CookiesKit : AbstractKit() {

    override fun onAppInit(context: Context?) {

    }

    override fun onClickWithReturn(activity: Activity): Boolean {
        val intent = Intent(activity, DebugPanelActivity::class.java)
        intent.putExtra("_action", "cookie")
        activity.startActivity(intent)
        return true
    }

    override fun getIcon(): Int {
        return R.mipmap.dk_kit_cookie
    }

    override fun getName(): Int {
        return R.string.dk_kit_cookie
    }
}
