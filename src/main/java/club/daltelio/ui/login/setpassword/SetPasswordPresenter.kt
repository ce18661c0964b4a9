/*
 * Validates the password typed on the set-password screen and hands it off over RxBus. Sign-up
 * input goes out as PasswordInputEvent, and any other action as SetPasswordEvent. The presenter
 * then listens on the bus for SignUpEvent or PasswordSetFailedEvent until the activity is
 * destroyed, and uses them to clear the loading state and show the message. handleIntent must run
 * before onPasswordInput, because it sets the action that both branches read.
 */
package club.daltelio.ui.login.setpassword

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import club.daltelio.R
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.signup.PasswordInputEvent
import club.daltelio.ui.login.verify.Action

import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class SetPasswordPresenter(view: SetPasswordContract.View) :
        BasePresenter<SetPasswordContract.View>(view), SetPasswordContract.Presenter {

    /**
     * Set only by handleIntent; reading it earlier throws because it is lateinit.
     */
    lateinit var action: Action

    // Ensures the failure event is only subscribed to once.
    private var subscribed: Boolean = false
    @SuppressLint("CheckResult")
    private fun subscribeFailedEvent() {
        if (subscribed) {
            return
        }
        subscribed = true
        // A failure event only ends loading here; the continue button stays disabled.
        RxBus.ofType(PasswordSetFailedEvent::class.java)
                .bindUntilEvent(view.context as RxAppCompatActivity, ActivityEvent.DESTROY)
                .subscribe({
                    view.hideLoadingState()
                    ToastUtils.showText(it.message)
                }, {})
    }

    @SuppressLint("CheckResult")
    private fun subscribeSignUpEvent() {
        // Unlike the failure handler, this one also re-enables continue.
        RxBus.ofType(SignUpEvent::class.java)
                .bindUntilEvent(view.context as RxAppCompatActivity, ActivityEvent.DESTROY)
                .subscribe({
                    view.hideLoadingState()
                    view.setContinueEnabled(true)
                    com.blankj.utilcode.util.ToastUtils.showShort(it.message)
                }, {})
    }

    override fun handleIntent(intent: Intent) {
        // The cast throws if KEY_ACTION is missing or null.
        action = intent.getSerializableExtra("KEY_ACTION") as Action
        intent.getStringExtra("KEY_EMAIL")
        view.setTitleRes(if (action == Action.SIGNUP) R.string.sign_up else R
                .string.forgot_password_title)
    }

    override fun onPasswordInput(input: String) {
        if (action == Action.SIGNUP) {
            // Sign-up taps are reported even when the password then fails validation.
            StatAddEventUtil.reportClick(1, view, null, 1)
        }
        val context = view.context
        // Input that fails leaves loading off and the button as it was, and only shows the error.
        if (StringUtils.isValidPassword(input)) {
            if (action == Action.SIGNUP) {
                RxBus.post(PasswordInputEvent(action, input))
                subscribeSignUpEvent()
            } else {
                RxBus.post(SetPasswordEvent(input, action))
                subscribeFailedEvent()
            }
            // Shows the progress bar; the result handlers call hideLoadingState to hide it.
            view.showLoadingState()
            // Blocks repeat taps; only the sign-up result handler turns the button back on.
            view.setContinueEnabled(false)
        } else {
            val error = context.getString(R.string.password_limit)
            view.showError(error)
        }
    }
}

// Phone sign-ups carry the number and its code; otherwise the account is passed as an email.
fun start(context: Context, action: Action, isPhone: Boolean? = null, account: String? = null, phoneCode: String? = null) {
    val intent = Intent(context, SetPasswordActivity::class.java)
    intent.putExtra("KEY_ACTION", action)
    // A null isPhone takes the email branch, the same as false; a null account or phoneCode adds
    // no extra.
    when (isPhone) {
        true -> {
            account?.let { intent.putExtra("KEY_PHONE_NUM", account) }
            phoneCode?.let { intent.putExtra("KEY_PHONE_CODE", phoneCode) }
        }
        else -> {
            account?.let { intent.putExtra("KEY_EMAIL", account) }
        }
    }
    context.startActivity(intent)
}
