/*
 * Declares the calls between the password screen and its presenter. The presenter takes the
 * password and captcha to verify and can ask for a captcha. It drives the view's errors, captcha
 * image and continue button.
 */
package club.daltelio.ui.login.inputpassword

import android.graphics.Bitmap

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface InputPasswordContract {

    interface View : IBaseMVPView<Presenter> {
        fun showCaptcha()
        fun clearCaptcha()
        fun showCaptchaError(error: String)
        fun showInputError(message: String)
        fun showResetPasswordPrompt()
        fun setContinueEnabled(enabled: Boolean)
        fun refreshCaptchaIfVisible()
        fun showCaptchaBitmap(bitmap: Bitmap)
    }

    interface Presenter : IPresenter<View> {
        /**
         * isRecent carries the recent-user flag that the activity read from its intent.
         */
        fun verifyPassword(password: String, captcha: String?, isRecent: Boolean)
        fun requestCaptcha()

    }
}
