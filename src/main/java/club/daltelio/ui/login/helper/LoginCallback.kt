/*
 * Contract for reporting a login's success with profile, error or cancel.
 */
package club.daltelio.ui.login.helper

import club.daltelio.ui.login.model.LoginData

interface LoginCallback {
    fun onLoginSuccess(loginData: LoginData)
    fun onLoginError(msg: String)
    fun onCancel()
}
