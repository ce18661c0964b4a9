/*
 * Reports the system status bar height, converted to dp, to the page as JSON with code 0 and a
 * height field.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

class StatusBarModule : BaseModule<String> {


    override fun execute(baseView: IBaseView, payload: String?, callback: CallBackFunction?) {
        val resId = baseView.context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform dimen is not found, and a fixed height of 25
        // is then reported.
        val statusHeight = if (resId > 0) {
            ScreenUtils.px2dp(baseView.context, baseView.context.resources.getDimensionPixelSize(resId).toFloat())
        } else {
            25
        }

        val json = buildJsonObject(0, "").also {
            it.addProperty("height", statusHeight)
        }

        callback?.apply {
            onCallBack(json.toString())
        }
    }


}
