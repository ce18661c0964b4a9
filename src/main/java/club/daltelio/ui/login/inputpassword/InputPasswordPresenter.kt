/*
 * Runs the password step of login. verifyPassword disables continue, shows loading and posts a
 * PasswordInputEvent on RxBus with the password, the captcha code and the stored captcha's key. It
 * then sets up a single listener for PasswordVerifyFailedEvent, which turns each failure code into
 * view feedback. requestCaptcha fetches a captcha over the network and keeps it, so later
 * submissions carry its key.
 */
package club.daltelio.ui.login.inputpassword

import android.annotation.SuppressLint
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.getCaptchaQuery
import club.daltelio.ui.login.model.Captcha
import club.daltelio.ui.login.model.CaptchaResult
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.utils.ImageUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class InputPasswordPresenter(view: InputPasswordContract.View) : BasePresenter<InputPasswordContract.View>(view), InputPasswordContract.Presenter {
    /**
     * Holds the captcha from the last non-null captcha response. It is null until requestCaptcha
     * first succeeds.
     */
    private var captcha: Captcha? = null
    /**
     * Limits the presenter to one bus subscription, so repeated attempts do not stack handlers
     * that each react to the same failure.
     */
    private var subscribed = false

    @SuppressLint("CheckResult")
    private fun subscribeVerifyFailed() {
        if (subscribed) {
            return
        }
        subscribed = true
        RxBus.ofType(PasswordVerifyFailedEvent::class.java)
            .bindUntilEvent(view.context as RxAppCompatActivity, ActivityEvent.DESTROY)
            .subscribe({
                when (it.code) {
                    10600027, 10600055 -> {
                        view.showInputError(it.message)
                        view.refreshCaptchaIfVisible()
                    }
                    10600053 -> view.showResetPasswordPrompt()
                    10600058 -> view.showCaptcha()
                    10600059 -> {
                        view.showCaptchaError(it.message)
                        view.refreshCaptchaIfVisible()
                    }
                    else -> {
                        // For codes not matched above, a visible captcha is still refreshed, and
                        // the message is shown only when it has text.
                        view.refreshCaptchaIfVisible()
                        if (it.message.isNotEmpty())
                            ToastUtils.showText(it.message)
                    }
                }
                // Every branch ends here, undoing the loading state and disabled button from
                // verifyPassword so the user can try again.
                view.hideLoadingState()
                view.setContinueEnabled(true)
            }, ::ignoreError)
    }

    override fun verifyPassword(password: String, captchaCode: String?, isRetry: Boolean) {
        view.setContinueEnabled(false)
        view.showLoadingState()
        RxBus.post(PasswordInputEvent(password, captchaCode, captcha?.key, isRetry))
        subscribeVerifyFailed()
    }

    override fun requestCaptcha() {
        BaseRetrofit.getGQInstance().create(LoginApi::class.java).getCaptcha(getCaptchaQuery).subscribe(object :
            NetObserver<UserWrapper<CaptchaResult>>() {
            override fun onSuccess(wrapper: UserWrapper<CaptchaResult>?) {
                // A null response or an image that cannot be decoded clears the captcha view. In
                // the second case the captcha is still stored, so its key goes with the next
                // attempt.
                if (wrapper == null) {
                    view.clearCaptcha()
                } else {
                    captcha = wrapper.users.captcha
                    val bitmap = ImageUtils.decodeBase64(wrapper.users.captcha.rawImage)
                    if (bitmap == null) {
                        view.clearCaptcha()
                    } else {
                        view.showCaptchaBitmap(bitmap)
                    }
                }
            }

            override fun onErrorMessage(message: String) {
                view.clearCaptcha()
            }
        })
    }

    // Errors from the event bus are ignored.
    private fun ignoreError(e: Throwable?) {

    }
}
