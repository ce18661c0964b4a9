/*
 * Defines the verification-code screen's contract: the presenter sends email or phone codes,
 * submits the typed code and can resume an unfinished resend countdown. The view exposes the
 * states the presenter drives, such as progress, code errors, resend button text and the
 * voice-call option.
 */
package club.daltelio.ui.login.verify

import androidx.annotation.ColorInt

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface VerifyContract {
    interface View : IBaseMVPView<Presenter> {
        fun showNoNetwork()
        fun showVerifying()
        fun showCodeError(tips: String)
        fun showCodeExpired()
        fun showAccountExists()
        fun hideProgress()
        fun showProgress()
        fun setSendTextCode(text: String, @ColorInt textColor: Int, onClick: (() -> Unit)? = null)
        fun showSendCountdown(text: String)
        fun onVerifySucceeded()
        fun showVoiceOption()
        fun resetSendState()
        fun showBlockedMessage(msg: String)
        fun refreshSendState()
    }

    interface Presenter : IPresenter<View> {
        fun getTipText(): String
        fun sendEmailCode(action: Action, email: String)
        fun sendPhoneCode(action: Action, phoneCode: String, phoneNum: String, voice: Boolean)
        fun submitVerifyCode(code: String, action: Action, account: String?)
        /**
         * Returns true only when a countdown left from the same action, method and account was
         * picked up again.
         */
        fun resumeCountdown(action: Action, method: Method, email: String?, phoneCode: String?, phoneNum: String?): Boolean
    }
}
