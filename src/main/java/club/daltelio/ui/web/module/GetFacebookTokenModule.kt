/*
 * Exposes Facebook login to the JS bridge. loginWithFacebook reports a raw token string, and
 * requestFacebookToken wraps it as JSON: code 0 with "accessToken" when the string is non-empty,
 * and code 1 otherwise.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

class GetFacebookTokenModule : BaseModule<String> {

    fun requestFacebookToken(baseView: IBaseView, params: String?, function: CallBackFunction?) {
        loginWithFacebook(baseView.context, CallBackFunction { data ->
            if (data != "") {
                val resultJson = buildJsonResult(0, "")
                resultJson.addProperty("accessToken", data)
                function?.onCallBack(resultJson.toString())
            } else {
                val resultJson = buildJsonResult(1, "")
                function?.onCallBack(resultJson.toString())
            }
        })
    }

    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)
    }
}
