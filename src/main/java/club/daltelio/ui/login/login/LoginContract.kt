/*
 * Defines the MVP contract for entering a login account. The presenter validates the phone or
 * email input and returns an error text or null. It checks whether the account is registered and
 * provides the phone length limit, the calling code and cached avatars. The view supplies the
 * entered account and the calling code.
 */
package club.daltelio.ui.login.login

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.login.ShowPhoneEmail

interface LoginContract {
    interface Presenter : IPresenter<View> {
        fun getConfig()

        /**
         * 最长手机号长度
         */
        val maxPhoneLength: Int

        /**
         * 当前国家的区号，如 "+91"
         */
        val formattedCallingCode: String

        /**
         * 验证账号合法性
         *
         * @return 合法返回 null, 否则返回错误提示
         */
        fun validateInput(isPhone: Boolean, input: String): String?

        /**
         * 检查账号是否已注册, 已注册则进入密码页
         */
        fun verifyAccount(isPhone: Boolean, input: String)

        /**
         * 账号对应的头像, 第一个值表示是否有记录
         */
        fun getUserAvatar(uid: String): Pair<Boolean, String?>

        fun subscribePasswordInput()

        fun subscribeVerifyCode()

        fun subscribeResetPassword()
    }

    /**
     * showAccountNotRegisteredDialog has an empty default, so implementers may leave it out, and
     * the call then does nothing.
     */
    interface View : IBaseMVPView<LoginContract.Presenter>, ShowPhoneEmail {
        /**
         * 获取输入账号
         */
        fun getAccount(): String

        /**
         * 获取区号
         */
        fun getCallingCode(): String

        /**
         * 账号未注册
         */
        fun showAccountNotRegisteredDialog() {}
    }
}
