package club.daltelio.ui.login.login

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.login.ShowPhoneEmail

/**
 * Login screen contract. Each side is typed against the other through IPresenter and IBaseMVPView.
 */
interface LoginContract {
    interface Presenter : IPresenter<View> {
        fun getConfig()

        fun login()

        /**
         * 验证账号合法性
         *
         * @return 如果是合法账号返回Pair<true, String>第二个参数为处理过的(去除+86等)账号, 否则返回Pair<false, String>,
         * 第二个参数返回一个字符串提示错误信息
         */
        fun checkAccount(account: String): Pair<Boolean, String>

        /**
         * 找回密码点击动作
         */
        fun onResetClick()

        /**
         * 继续操作点击动作
         */
        fun onContinueClick()

        /**
         * 验证账号有效性
         */
        fun validateAccount(currentCountry: Boolean, account: String): String?

        /**
         * 当前页面
         */
        fun currentPage(): Int

        /**
         * 当前账号
         */
        fun currentAccount(): String

        /**
         * 持久化账号
         */
        fun saveAccount(currentCountry: Boolean, account: String)
    }

    interface View : IBaseMVPView<LoginContract.Presenter>, ShowPhoneEmail {
        /**
         * 初始登陆事件
         */
        fun initLogin()

        /**
         * 获取输入账号
         */
        fun getAccount(): String

        /**
         * 获取输入密码
         */
        fun getPassword(): String
    }
}
