/*
 * Completes a login handed over by the page. It parses userProfileDTO from the payload into
 * LoginData, stamps it with LoginPresenter.lastLoginType and stores it as the user info. It then
 * writes the account, uid and authorization as cookies and closes the verify and password-input
 * screens. When userProfileDTO is absent or cannot be parsed, nothing is saved and the callback is
 * never answered.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.login.inputpassword.InputPasswordActivity
import club.daltelio.ui.login.login.LoginPresenter
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.verify.VerifyActivity
import com.blankj.utilcode.util.ActivityUtils
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject

class SecurityCheckModule : BaseModule<String> {
    /**
     * 验证登陆身份
     * */
    override fun execute(baseView: IBaseView, payload: String?, callback: CallBackFunction?) {
        // A null or malformed payload makes the JSONObject constructor throw out of execute.
        val jsonObject = JSONObject(payload)
        val userProfileDTO = jsonObject.optJSONObject("userProfileDTO")
        userProfileDTO?.apply {
            val json = userProfileDTO.toString()
            val loginData = JsonUtils.fromJsonOrNull<LoginData>(json) ?: return
            // The login type is taken from LoginPresenter's shared state, not from the page
            // payload.
            loginData.loginType = LoginPresenter.lastLoginType
            // 保存用户信息
            val infoStr = JsonUtils.toJson(loginData)
            PreferenceStorageUtils.getInstance().userInfo = infoStr
            // 保存uid / authorization
            saveAuthCookies(loginData.showAccount, loginData.uid, loginData.authorization ?: "")
            // 关闭输入页面
            ActivityUtils.finishActivity(VerifyActivity::class.java)
            ActivityUtils.finishActivity(InputPasswordActivity::class.java)
        }
    }

    companion object {
        /**
         * In execute, the uid cookie receives showAccount and the r_uid cookie receives the user's
         * uid. A null authorization arrives here as an empty string.
         */
        fun saveAuthCookies(uid: String?, r_uid: String?, authorization: String) {
            // 把uid, r_uid, Authorization写入到Cookie中
            CookieHelper.putCookie("uid", uid)
            CookieHelper.putCookie("r_uid", r_uid)
            CookieHelper.putCookie("Authorization", authorization)
            // Authorization已经放入有效cookie中了，清空临时存储的Authorization
            CookieHelper.syncTmpAuthorization("")
            // 同步到webview中
            CookieHelper.flushCookies()
        }
    }

}
