/*
 * Asks for the password of a phone or email account, and an image captcha when needed, then passes
 * both to the presenter to verify. handleRouterIntent reads the method and contact details from
 * the intent, and onPostInit uses them to wire the fields, the forgot-password link and the
 * continue button. The presenter answers through the View methods with a captcha image, field
 * errors, or a reset-password prompt that also reveals the captcha. Once shown, the captcha
 * becomes required on continue, and this screen's code never hides it again.
 */
package club.daltelio.ui.login.inputpassword

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import club.daltelio.R
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.confirmaccount.start
import club.daltelio.ui.login.verify.Action
import club.daltelio.ui.login.verify.Method
import club.daltelio.ui.login.verify.start
import club.daltelio.ui.login.views.CaptchaView
import club.daltelio.widget.CustomTitleLinearLayout
import club.daltelio.widget.IconFontTextView

import com.blankj.utilcode.util.KeyboardUtils
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_input_password.*

@PageId(105)
class InputPasswordActivity : BaseMVPActivity<InputPasswordContract.Presenter>(), InputPasswordContract.View {
    // handleRouterIntent must set this before onPostInit or a click handler reads it, because
    // reading the lateinit earlier throws.
    lateinit var method: Method
    // Passed unchanged to presenter.verifyPassword as isRecent.
    private var recentUser = false

    // For PHONE only the phone pair is read, and otherwise only email, so the other fields stay
    // null.
    private var phoneCode: String? = null
    private var phoneNumber: String? = null
    private var email: String? = null
    // Created in initCaptcha at the start of onPostInit; a captcha callback arriving earlier would
    // hit an uninitialised lateinit.
    private lateinit var captchaView: CaptchaView


    override fun createPresenter(): InputPasswordContract.Presenter = InputPasswordPresenter(this)

    override fun getLayoutResId(): Int {
        return R.layout.activity_input_password
    }

    override fun showLoadingState() {
        super.showLoadingState()
        progress_bar.visibility = View.VISIBLE
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        progress_bar.visibility = View.GONE
    }

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()
        initCaptcha()
        // 账号
        tv_account.text = email ?: "+${phoneCode} ${phoneNumber}"

        (input_view.findInnerView<LinearLayout>(R.id.right_layout)).apply {
            // Email accounts go straight to forgot-password, while phone accounts first choose
            // between code login and reset. The click report tags which kind it is in parameter b.
            setOnClickListener {
                StatAddEventUtil.reportClick(1, this@InputPasswordActivity, singletonParams("b", if (method == Method.EMAIL) "email" else "phone"), 2)
                if (method == Method.PHONE) {
                    showVerificationOptions()
                } else {
                    openForgotPassword()
                }
            }
        }

        // RxBinding emits the current text on subscribe, so the button state is set at once. Both
        // streams write the same flag, so the field edited last decides it. The continue click
        // checks both fields again.
        val userNameNotBlank = input_view.findInnerView<EditText>(R.id.edit_text)
            .textChanges()
            .map { it.isNotBlank() }

        userNameNotBlank.subscribe(Consumer {
            btn_continue.isEnabled = it
        }, Consumer {
            it.logException()
        })

        val captchaNotBlank = image_captcha.findInnerView<EditText>(R.id.edit_text)
            .textChanges()
            .map { it.isNotBlank() }

        captchaNotBlank.subscribe(Consumer {
            btn_continue.isEnabled = it
        }, Consumer {
            it.logException()
        })

        bindContinueClick()
        // Switching hands the phone number to the code-login flow and finishes this screen, so
        // back does not return here.
        if (method == Method.PHONE) {
            // 切换登录方式的逻辑只对 phone 有效
            tv_switch_mode.visibility = View.VISIBLE
            tv_switch_mode.setOnClickListener {
                context.let {
                    start(this,
                        Action.LOGIN,
                        Method.PHONE,
                        phoneCode = phoneCode,
                        phoneNum = phoneNumber)
                }
                finish()
            }
        }
        title_layout.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        })
    }

    /** 登录验证 */
    private fun bindContinueClick() {
        // An empty password stops the click first. The captcha is required only while its field is
        // visible, but its text is passed to verifyPassword either way.
        btn_continue.setOnClickListener {
            val passwordText = input_view.getInputText()

            if (TextUtils.isEmpty(passwordText)) {
                input_view.showError(getString(R.string.enter_valid_password))
                return@setOnClickListener
            }

            val captchaText = image_captcha.getInputText()
            if (image_captcha.visibility == View.VISIBLE) {
                if (TextUtils.isEmpty(captchaText)) {
                    image_captcha.showError(getString(R.string.valid_captcha_code))
                    return@setOnClickListener
                }
            }
            presenter.verifyPassword(passwordText, captchaText, recentUser)
        }
    }

    /**
     * 选择验证码登录或重置密码
     */
    private fun showVerificationOptions() {
        // Index 0 is code login and index 1 is reset, matching the which check below.
        val options = arrayOf(getString(R.string.login_with_verification_code), getString(R.string.reset_password))

        AlertDialog.Builder(this)
            .setItems(options) { _, which ->
                if (which == 0) {
                    // 跳转到发送验证码页面
                    start(this,
                        Action.LOGIN,
                        method,
                        phoneCode = phoneCode,
                        phoneNum = phoneNumber,
                        email = email)
                } else {
                    openForgotPassword()
                }
            }
            .show()
    }

    /**
     * 提示重置密码，并跳转到重置密码页面
     */
    private fun showResetPasswordGuide() {

        // The dialog is not cancelable, so it closes only through a button. The positive button
        // opens the same reset flow as openForgotPassword.
        AlertDialog.Builder(this).setMessage(R.string.reset_password_guide)
            .setCancelable(false)
            .setPositiveButton(R.string.reset_password) { dialog, _ ->
                dialog.dismiss()
                start(this, method, phoneCode, phoneNumber, email)
            }
            .setNegativeButton(R.string.update_cancel) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    private fun openForgotPassword() {
        start(this, method, phoneCode, phoneNumber, email)
    }

    /** 初始化图形验证码 */
    private fun initCaptcha() {
        // Both the image and the refresh icon reload the captcha through showCaptcha.
        captchaView = CaptchaView(this)
        image_captcha.setCustomView(captchaView)

        image_captcha.findInnerView<ImageView>(R.id.captcha)
            .setOnClickListener {
                showCaptcha()
            }
        image_captcha.findInnerView<IconFontTextView>(R.id.captcha_refresh)
            .setOnClickListener {
                showCaptcha()
            }
    }

    // Visibility is set before the request, so the continue check and refreshCaptchaIfVisible
    // treat the captcha as active while it loads. The image arrives later through
    // showCaptchaBitmap.
    override fun showCaptcha() {
        image_captcha.visibility = View.VISIBLE
        presenter.requestCaptcha()
        captchaView.startRefreshAnimation()
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
        val extra = intent.getSerializableExtra("KEY_METHOD")
        // A missing extra, or one that is not a Method, falls back to PHONE.
        method = if (extra is Method) extra else Method.PHONE
        recentUser = intent.getBooleanExtra("KEY_RECENT_USER", false)
        // These keys match those written by startInputPasswordActivity. For PHONE an email extra
        // is ignored, and phone extras are ignored otherwise.
        if (method == Method.PHONE) {
            phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            phoneNumber = intent.getStringExtra("KEY_PHONE_NUM")
        } else {
            email = intent.getStringExtra("KEY_EMAIL")
        }
    }

    override fun clearCaptcha() {
        // Puts the captcha view into its load-failed state.
        captchaView.showLoadFailed()
    }

    override fun refreshCaptchaIfVisible() {
        // A hidden captcha stays hidden, so this only replaces an image the user must already
        // enter.
        if (image_captcha.visibility == View.VISIBLE) {
            showCaptcha()
        }
    }

    override fun showCaptchaBitmap(bitmap: Bitmap) {
        captchaView.setCaptchaBitmap(bitmap)
    }

    override fun showCaptchaError(error: String) {
        image_captcha.showError(error)
    }

    override fun showInputError(message: String) {
        input_view.showError(message)
    }

    override fun showResetPasswordPrompt() {
        // The guide dialog and a fresh captcha appear together, and the captcha then stays
        // required for the next attempt.
        showResetPasswordGuide()
        showCaptcha()
    }

    override fun setContinueEnabled(enabled: Boolean) {
        btn_continue.isEnabled = enabled
    }

    // hideLoadingState hides the progress bar shown in showLoadingState; focus then returns to the password
    // field.
    override fun onResume() {
        super.onResume()
        hideLoadingState()
        input_view.findInnerView<EditText>(R.id.edit_text).requestFocus()
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard whenever the screen stops being visible.
        KeyboardUtils.hideSoftInput(this)
    }
}
