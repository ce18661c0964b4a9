/*
 * Carries one password attempt and its captcha data over RxBus.
 */
package club.daltelio.ui.login.inputpassword

class PasswordInputEvent(val password: String, val captchaCode: String?, val captchaKey: String?, val isRetry: Boolean)
