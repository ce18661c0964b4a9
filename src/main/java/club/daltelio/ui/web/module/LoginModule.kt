/*
 * Passes the raw request string to LoginUtils.login and replies CODE_0 when the result is true and
 * CODE_1 otherwise.
 */
package club.daltelio.ui.web.module

import android.annotation.SuppressLint
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.utils.LoginUtils
import com.github.lzyzsd.jsbridge.CallBackFunction

class LoginModule : BaseModule<String> {

    @SuppressLint("CheckResult")
    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        // A null request returns without calling the callback, so the page gets no reply.
        if (null == data) {
            return
        }
        LoginUtils.login(baseView.context, data) { succ ->
            if (succ == true) {
                callback?.onCallBack(getResponse(BaseModule.CODE_0, "").toString())
            } else {
                callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
            }
        }
    }
}
