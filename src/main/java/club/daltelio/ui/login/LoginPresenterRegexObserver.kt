/*
 * Takes a Config from a network call and copies any non-null email and password patterns into the
 * shared regex fields in StringUtils; errors are ignored.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.login.model.Config

class LoginPresenterRegexObserver : NetObserver<Config>() {
    override fun onSuccess(t: Config?) {
        t?.emailRegx?.run { StringUtils.emailRegex = this }
        t?.pwdRegx?.run { StringUtils.pwdRegex = this }
    }

    override fun onErrorMessage(message: String) {
    }
}
