/*
 * Carries the LoginData of a completed password reset over RxBus.
 */
package club.daltelio.ui.login.confirmaccount

import club.daltelio.ui.login.model.LoginData

class ResetPasswordEvent(val data: LoginData)
