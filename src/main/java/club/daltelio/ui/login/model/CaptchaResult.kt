/*
 * Wraps exactly one Captcha, which the constructor requires non-null.
 */
package club.daltelio.ui.login.model

class CaptchaResult(
    val captcha: Captcha
)
