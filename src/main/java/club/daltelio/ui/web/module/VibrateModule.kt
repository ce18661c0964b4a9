/*
 * Vibrates the device for a JS bridge call, choosing a long or short pulse.
 */
package club.daltelio.ui.web.module

import android.text.TextUtils

import club.daltelio.baselibrary.view.IBaseView

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.yy.android.library.kit.util.HardwareUtils

class VibrateModule : BaseModule<String> {

    /**
     * The callback gets "{}" before vibrating. "vibrateLong" vibrates for 400 ms, anything else
     * for 15 ms, and exceptions are ignored.
     */
    fun vibrate(func: String, view: IBaseView, data: String?, function: CallBackFunction?) {
        try {
            function?.onCallBack("{}") // 震动不返回值
            HardwareUtils.vibrate(view.context, if (TextUtils.equals("vibrateLong", func)) 400L else 15L)
        } catch (e: Exception) {

        }
    }
}
