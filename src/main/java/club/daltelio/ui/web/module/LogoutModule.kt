/*
 * Runs logout2 through a promise adapter and replies CODE_0 on resolve or CODE_1 on reject; the
 * request data is ignored.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

class LogoutModule : BaseModule<String> {

    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        club.daltelio.rn.modules.logout2(object : club.daltelio.rn.modules.CustomPromise {
            override fun resolve(value: Any?) {
                callback?.onCallBack(getResponse(BaseModule.CODE_0, "").toString())
            }

            // The reject code and message are dropped, so the page only sees CODE_1 with an empty
            // message.
            override fun reject(code: String, message: String) {
                callback?.onCallBack(getResponse(BaseModule.CODE_1, "").toString())
            }
        })
    }

}
