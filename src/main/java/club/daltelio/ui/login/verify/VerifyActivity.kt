/*
 * Drives the screen where a one-time code is entered for login, sign-up or a password reset.
 * handleRouterIntent fills action, method and the contact fields from intent extras, and the other
 * hooks read them. onAfterCreate either lets the presenter resume a countdown or sends a code. The
 * presenter answers through the View callbacks, which switch the status bar, the error text and
 * the send controls. showProgress locks sending, and refreshSendState unlocks it with a clickable
 * resend link.
 */
package club.daltelio.ui.login.verify

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.annotation.ColorInt

import club.daltelio.R
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.rx.RxAlertDialog
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.inputpassword.startInputPasswordActivity
import club.daltelio.widget.CustomTitleLinearLayout

import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_verify.*

class VerifyActivity : BaseMVPActivity<VerifyContract.Presenter>(), VerifyContract.View {

    // Both are set only in handleRouterIntent; onPostInit, onAfterCreate, getPageId and sendCode
    // throw if they read them first.
    lateinit var action: Action
    lateinit var method: Method

    // Only the fields that match method are filled from the intent; the others stay null.
    private var phoneCode: String? = null
    private var phoneNum: String? = null
    private var email: String? = null
    private var recentUser: Boolean = false
    private var password: String? = null

    override fun getLayoutResId() = R.layout.activity_verify

    override fun createPresenter(): VerifyContract.Presenter = VerifyPresenter(this)

    override fun onAfterCreate() {
        super.onAfterCreate()

        // When resumeCountdown returns false, a code is sent at once with resend false; true skips
        // sending.
        if(!presenter.resumeCountdown(action, method, email, phoneCode, phoneNum)){
            sendCode()
        }
    }
    override fun showCodeExpired() {
        AlertDialog.Builder(this)
            .setMessage(R.string.code_expired)
            .setPositiveButton(R.string.get_new_code) { _, _ -> sendCode() }
            .show()
    }

    @SuppressLint("CheckResult")
    override fun showNoNetwork() {
        status_bar.visibility = View.VISIBLE
        progress_bar.visibility = View.GONE
        iv_status.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.ic_error)
        tv_status.text = getString(R.string.network_error_login)
        // timer emits off the main thread, hence observeOn before touching views; bindUntilEvent
        // ends the stream at DESTROY.
        Observable.timer(2, TimeUnit.SECONDS)
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                status_bar.visibility = View.GONE
            }, { logException(it) })
        code_input.isEnabled = true
    }

    override fun showAccountExists() {
        AlertDialog.Builder(this)
            .setMessage(R.string.code_error_too_many)
            .setPositiveButton(R.string.get_new_code) { _, _ -> sendCode() }
            .show()
    }

    override fun onPostInit() {
        super.onPostInit()
        // 绑定控件点击事件
        title_layout.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                this@VerifyActivity.onBackPressed()
            }},
        )
        // This when is exhaustive over Action, so a new enum value won't compile until this when
        // and the one in getPageId handle it.
        title_layout.setTitleCenter(
            when (action) {
                Action.SIGNUP -> getString(R.string.sign_up)
                Action.LOGIN -> getString(R.string.login_title)
                Action.FORGOT_PASSWORD -> getString(R.string.forgot_password_title)
            }
        )

        create.setText(
            when (method) {
                Method.PHONE -> R.string.verify_mobile_number
                Method.EMAIL -> R.string.verify_email_address
            }
        )
        // No listener is passed, so the button text is grey and not clickable.
        setSendTextCode(getString(R.string.sending),Color.parseColor("#CCCCCC"))
        // Fires when code_input reports completion; the presenter gets the code with the current
        // action and the optional password.
        code_input.setOnCompleteListener { code ->
            presenter.submitVerifyCode(code, action, password)
        }
        // Any edit clears the error from showCodeError and restores the normal background.
        code_input.setOnChangeListener(){
            tv_error.visibility = View.GONE
            code_input.setEditTextBackground(R.drawable.bg_verification_code)
        }

        if (action == Action.LOGIN && method == Method.PHONE) {
            tv_switch_mode.visibility = View.VISIBLE
            tv_switch_mode.setOnClickListener {
                StatAddEventUtil.reportClick(1, this, null, 3)
                startInputPasswordActivity(context, Method.PHONE, recentUser, phoneCode, phoneNum)
                finish()
            }
        }
        code_input.requestFocus()
    }

    override fun showVerifying() {
        progress_bar.visibility = View.VISIBLE
        iv_status.visibility = View.GONE
        status_bar.visibility = View.VISIBLE
        tv_status.setText(R.string.verifying_code)
    }

    override fun hideProgress(){
        status_bar.visibility = View.GONE
    }

    override fun getPageId(): Int {
        return when (action) {
            Action.SIGNUP -> 103
            Action.LOGIN -> 106
            Action.FORGOT_PASSWORD -> 46
        }
    }

    // Locks both send controls and redraws the line without a listener, so resend is grey and not
    // clickable.
    override fun showProgress() {
        tv_get_voice_code.setEnabled(false)
        tv_send_code.setEnabled(false)
        setSendTextCode(context.getString(R.string.resend), Color.parseColor("#cccccc"))
    }

    @SuppressLint("CheckResult")
    override fun showCodeError(error: String) {
        // The error text replaces the status bar, and the input keeps the error background until
        // the next edit.
        status_bar.visibility = View.GONE
        tv_error.visibility = View.VISIBLE
        tv_error.text = error
        code_input.setEditTextBackground(R.drawable.bg_verification_code_error)
    }

    override fun handleRouterIntent() {
        // A missing or wrongly typed extra makes these casts throw, so callers must use
        // createIntent or the same keys.
        action = intent.getSerializableExtra("KEY_ACTION") as Action
        method = intent.getSerializableExtra("KEY_METHOD") as Method
        recentUser = intent.getBooleanExtra("KEY_RECENT_USER",false)
        if (method == Method.PHONE) {
            phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            phoneNum = intent.getStringExtra("KEY_PHONE_NUM")
        } else {
            email = intent.getStringExtra("KEY_EMAIL")
        }
        password = intent.getStringExtra("KEY_PASSWORD")
        super.handleRouterIntent()
    }

    override fun showSendCountdown(text: String) {
        tv_get_voice_code.text = text
    }



    // resend is passed on only for phone; the email path ignores it, and only the voice option
    // passes true.
    private fun sendCode(resend: Boolean = false) {
        if (method == Method.PHONE) {
            // Local copies let the null check smart-cast the mutable fields; if either is null,
            // nothing is sent.
            val _phoneCode = phoneCode
            val _phoneNum = phoneNum
            if (_phoneCode != null && _phoneNum != null) {
                presenter.sendPhoneCode(action, _phoneCode, _phoneNum, resend)
            }
        } else {
            // EMAIL mode requires a non-null email, otherwise this throws.
            presenter.sendEmailCode(action, email!!)
        }
    }

    // Builds one line: the sent hint, the contact, two spaces, then the button text. With "Sent
    // to" (7), "+86 123" (7) and "Resend" (6), fullText has 23 chars; the contact span is 8–15 and
    // the button span 17–23.
    override fun setSendTextCode(btnText: String, @ColorInt textColor: Int, listener: (()->Unit)?) {

        val sending = getString(R.string.hint_verification_code_sent)
        // The trailing !! covers both branches but can only fail for EMAIL, since a string
        // template is never null.
        val hintText = if (method == Method.PHONE) {
            "+$phoneCode $phoneNum"
        } else {
            email
        }!!
        val fullText = "$sending $hintText  $btnText"

        val ss = SpannableString(fullText)
        // 提示文本前有一个空格
        ss.setSpan(ForegroundColorSpan(Color.parseColor("#333333")),sending.length + 1,sending.length + 1 + hintText.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if(listener==null){
            ss.setSpan(ForegroundColorSpan(textColor),fullText.length - btnText.length,fullText.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            ss.setSpan(object : ClickableSpan() {
                private var textPaint: TextPaint? = null

                // Not calling super drops the default link colour and underline, so textColor is
                // used.
                override fun updateDrawState(ds: TextPaint) {
                    //绘制前景色，文本颜色
                    ds.color = textColor
                    ds.bgColor = Color.TRANSPARENT
                    this.textPaint = ds
                }

                override fun onClick(widget: View) {
                    listener.invoke()
                    textPaint?.let { paint ->
                        paint.color = resources.getColor(R.color.color_999999)
                    }
                }

            }, fullText.length - btnText.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tv_send_code.apply {
            // LinkMovementMethod lets a ClickableSpan inside the TextView receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = ss
        }
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage(R.string.hint_confirm_back)
            .setPositiveButton(R.string.yes) { _, _ ->
                finish()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    override fun showBlockedMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    // Unlocks both controls; the blue resend text sends a new code with resend false.
    override fun refreshSendState() {
        tv_get_voice_code.isEnabled = true
        tv_send_code.isEnabled = true
        setSendTextCode(context.getString(R.string.resend),Color.parseColor("#1890FF")) {
                sendCode()
        }
    }

    override fun onVerifySucceeded() {
        progress_bar.visibility = View.GONE
        iv_status.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.ic_succeed)
        tv_status.text = getString(R.string.successfully)
    }

    @SuppressLint("CheckResult")
    override fun showVoiceOption() {
        // The visibility check means this subscribes once; calls made while the layout is visible
        // add no second handler.
        if (voice_layout.visibility == View.GONE) {
            voice_layout.visibility = View.VISIBLE
            // Each click opens a confirm dialog; its result is tracked, and only 1 triggers a
            // voice resend.
            tv_get_voice_code.clicks()
                .flatMap {
                    RxAlertDialog.show(
                        context,
                        message = presenter.getTipText(),
                        positiveRes = R.string.confirm,
                        negativeRes = R.string.cancel
                    )
                }
                .filter { which ->
                    trackCodeEvent(which)
                    which == 1
                }
                .subscribe({
                    sendCode(true)
                }, { logException(it) })
        }
    }

    override fun resetSendState() {
        code_input.isEnabled = true
    }

    // Reports only for FORGOT_PASSWORD and only for results 1 and 2; other values are dropped.
    private fun trackCodeEvent(eventId:Int){
        if(action == Action.FORGOT_PASSWORD){
            val trueEventId: Int? = when(eventId) {
                            1 -> {  1 }
                            2 -> {  2 }
                            else -> {null}
                        }
                trueEventId?.let { it1 -> StatAddEventUtil.reportClick(it1, this, null, 5) }
                    }
            }


}
