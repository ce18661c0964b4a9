/*
 * Returns stored user info to the JS bridge, but only for a logged-in user as reported by
 * LoginHelper. A logged-out user and empty stored info both yield code 1, so the page cannot tell
 * these two cases apart.
 */
package club.daltelio.ui.web.module

import android.text.TextUtils
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction

class GetLoginInfoModule : BaseModule<String> {

    fun requestLoginInfo(baseView: IBaseView, params: String?, function: CallBackFunction?) {
        // Checking login first means that info left in preferences after a logout is never
        // returned here.
        if (!LoginHelper.isLoggedIn()) {
            val resultJson = buildJsonResult(1, "")
            function?.onCallBack(resultJson.toString())
            return
        }
        val userInfo = PreferenceStorageUtils.getInstance().userInfo
        // Even when LoginHelper reports a login, the stored string can be null or empty; that case
        // is also answered with code 1.
        if (TextUtils.isEmpty(userInfo)) {
            val resultJson = buildJsonResult(1, "")
            function?.onCallBack(resultJson.toString())
        } else {
            val resultJson = buildJsonResult(0, "")
            resultJson.addProperty("info", userInfo)
            function?.onCallBack(resultJson.toString())
        }
    }

    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)
    }
}
