/*
 * Marker event that a verified captcha posts on RxBus, resuming signUp or checkAccount.
 */
package club.daltelio.ui.login.signup

class CaptchaVerifiedEvent
