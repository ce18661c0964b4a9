/*
 * Runs the sign-up form, which takes either a phone number or an email address and moves the
 * account through the presenter to a password step and then to login. initData picks the starting
 * mode, and initView wires the terms link, the input watcher, the mode toggle and the throttled
 * Continue button. A Continue tap that passes validation calls presenter.checkAccount;
 * showNextStep then subscribes to RxBus events and opens the password page, and a matching
 * PasswordInputEvent becomes SignUpParams for presenter.signUp. Mode-dependent state (isPhoneMode,
 * phoneLengths, maxPhoneLength, inputText) is shared by the validators, updateHints and these
 * callbacks.
 */
package club.daltelio.ui.login.signup

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import club.daltelio.R
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.EmailSuggestionsHelper
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.PageType
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams
import club.daltelio.ui.login.setpassword.start
import club.daltelio.ui.login.verify.Action
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.ui.web.module.log.RegisterSuccessModule
import club.daltelio.utils.UriUtils

import com.blankj.utilcode.util.ActivityUtils
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_sign_up.*

@PageId(101)
class SignUpFragment : BaseMVPFragment<SignUpContract.Presenter>(), SignUpContract.View {

    // 是否处于手机，邮箱登录页切换
    var isPhoneMode = true
        set(value) {
            field = value
        }

    // Reports the mode currently on screen, not isRegisterAllowed, which setPhonePageShown writes
    // instead.
    override fun isPhonePageShown() = isPhoneMode

    /**
     * 邮箱输入框推荐
     * */
    var isSuggestEnabled: Boolean = false
        // Read only in initView, so a later change neither shows the toggle nor creates
        // emailSuggestionsHelper.
        private set


    /**
     * 是否允许手机号注册
     * */
    var isRegisterAllowed: Boolean = true
        // Used as the starting mode when the arguments carry no "key_is_phone", and, together with
        // isSuggestEnabled, to decide whether the mode toggle is shown.
        private set
    // Stays at Int.MAX_VALUE until showCountries finds length rules; after that it is the largest
    // allowed length, e.g. lengths [10, 11] give 11.
    private var maxPhoneLength = Int.MAX_VALUE
    // Allowed digit counts for the matched country; while empty, validatePhone accepts any
    // non-empty run of digits.
    private var phoneLengths: ArrayList<Int> = ArrayList()

    // Inflated once by showCountryCodeView and reused each time phone mode is shown again.
    private var countryCodeView: View? = null

    // Lives in the companion, so it is shared by every instance; it starts true so only the first
    // onResume skips forcing the keyboard, and every later onResume forces it.
    companion object {
        //页面正常跳转导致的refresh无需再次弹出键盘
        private var sKeepRefresh = true
    }


    private var keepPage = false

    // Account captured on the last Continue tap that passed the terms check, before validation;
    // the password event handler later sends it as the account.
    private var inputText: String? = null;

    // Link on the trailing terms text that opens the terms page in the web activity; it only
    // reacts to taps because tv_terms uses LinkMovementMethod.
    class TermsSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val context = widget.context
            if (null != context) {
                CommonWebPageActivity.start(context, "https://app.store.example/act/Terms_2020.html");
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            // The literal is a Long because it is larger than Int.MAX_VALUE; toInt keeps the same
            // 32 bits for the ARGB colour.
            ds.color = 0xff40a7f1.toInt()
        }
    }

    private var emailSuggestionsHelper: EmailSuggestionsHelper? = null


    override fun createPresenter(): SignUpContract.Presenter {
        return SignUpPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sign_up
    }

    // Page id comes from LoginActivity's current page, falling back to its trace info and then to
    // 0; outside a LoginActivity the page id is 0 and refer is null.
    override fun updateTraceInfo() {
        super.updateTraceInfo()
        var pageId = 0;
        var refer: String? = null

        if (context is LoginActivity && (context as LoginActivity).getTraceInfo() != null) {
            val loginActivity = context as LoginActivity
            val baseTraceInfo = loginActivity.getTraceInfo()
            pageId = loginActivity.getCurrentPageId() ?: baseTraceInfo?.pageId ?: 0;
            refer = baseTraceInfo?.url;
        }
        traceInfo = TraceInfo(pageId, StatUtil.getPageIdOf(this), refer, pageUrl)
    }

    override fun onViewReady() {
        super.onViewReady()
        // Asks the presenter for config that decides which modes are allowed.
        presenter.getConfig()
    }

    override fun showLoadingState() {
        super.showLoadingState()
        progress_bar.visibility = View.VISIBLE
    }

    override fun setPhonePageShown(show: Boolean) {
        isRegisterAllowed = show
    }

    override fun setEmailPageShown(show: Boolean) {
        isSuggestEnabled = show
    }

    override fun showAccountExists(account: String) {
        //Start captcha page.
        UriUtils.openUrl(context, "/pages/captcha?biz_type=2&biz_key=" + account)
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        progress_bar.visibility = View.GONE;
    }


    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()
        // Runs before the arguments are read for the mode.
        applyBundle(arguments)
        // With no arguments or no "key_is_phone", the mode follows isRegisterAllowed (true unless
        // setPhonePageShown already cleared it); otherwise the passed flag wins.
        isPhoneMode = when {
            arguments == null || !arguments!!.containsKey("key_is_phone") -> isRegisterAllowed
            else -> arguments?.getBoolean("key_is_phone") ?: true
        }
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        super.initView()


        // French gets an 8f bottom margin and every other language gets 40f.
        LoginActivity.postBottomMargin(login_bottom_layout, if (LanguageUtils.getLanguage2() == "fr") 8f else 40f)

        val sp = SpannableString(
            context.getString(R.string.hint_sign_up_subscription)
        )
        // The span covers the last N characters, where N is the length of the our_terms string, so
        // the subscription hint must end with exactly that text.
        sp.setSpan(
            TermsSpan(),
            sp.length - context.getString(R.string.our_terms).length,
            sp.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_terms.movementMethod = LinkMovementMethod.getInstance()
        tv_terms.text = sp

        // Applies the mode chosen in initData before any listener is attached.
        updateHints()



        // 输入框内容的监听
        input_view.findViewById<EditText>(R.id.edit_text)!!.textChanges()
            .subscribe {
                val text = it
                // In phone mode, empty text still enables the button and the real check waits for
                // the tap; with maxLength 11, a 12-character entry disables it. In email mode the
                // text only has to be non-blank.
                btn_continue.isEnabled = if (isPhoneMode) {
                text.length <= input_view.maxLength
                 } else {
                    !text.isBlank()
                 }
                if (!isPhoneMode) {
                    // Null when suggestions were disabled at initView, so nothing is suggested.
                    emailSuggestionsHelper?.updateSuggestions(text.toString())
                }
         }
        // The toggle only makes sense when both modes are allowed.
        tv_toggle.visibility = if (isSuggestEnabled && isRegisterAllowed) View.VISIBLE else View.GONE
        tv_toggle.setOnClickListener {
            StatAddEventUtil.reportClick(
                2,
                this,
                null,
                1
            )

            switchAccountMode()
        }
        setupContinueButton()
        // The helper is created only here, so suggestions depend on the config present at
        // initView.
        if (isSuggestEnabled) {
            emailSuggestionsHelper = EmailSuggestionsHelper(
                suggest_email_list
            ) {
                // Writing the chosen suggestion fires the text watcher again, which refreshes the
                // button and the suggestions.
                input_view.setText(it)
            }
        }
        // Prefill runs after the listeners are attached, so the watcher sets the button state for
        // the passed text.
        arguments?.getString("key_input")?.let {
            input_view.setText(it)
        }
    }

    @SuppressLint("CheckResult")
    private fun setupContinueButton() {
        // throttleFirst drops any extra taps within 500 ms of an accepted one, so one burst sends
        // only one check request.
        btn_continue.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                StatAddEventUtil.reportClick(
                    1,
                    this,
                    singletonParams(
                        "b",
                        if (isPhoneMode) {
                            "phone"
                        } else {
                            "email"
                        }
                    ),
                    1
                )
                // Without terms consent, nothing is saved, validated or sent.
                if (!checkbox.isChecked) {
                    ToastUtils.showStringRes(R.string.agree_terms)
                    return@subscribe
                }
                val account = input_view.inputText
                //保存用户输入的账号信息,用于校验后续
                inputText = account;
                // Because of short-circuiting only the validator for the current mode runs, and it
                // also sets or clears the field's error text.
                if ((isPhoneMode && validatePhone(account)) || (!isPhoneMode && validateEmail(account))) {
                    if (isPhoneMode) {
                        // The calling code loses its plus sign, e.g. "+33" is sent as "33"; the
                        // first argument is null in phone mode.
                        presenter.checkAccount(
                            null,
                            tv_code.text.toString().removePrefix("+"),
                            account
                        )
                    } else {
                        presenter.checkAccount(account)
                    }
                }
            }
    }

    // Reapplies every mode-dependent setting: hint texts, keyboard type, left view, length cap and
    // toggle label. It runs at init and on each switch.
    private fun updateHints() {
        tv_please.text =
            getString(if (isPhoneMode) R.string.hint_phone_to_register else R.string.hint_email_to_register)
        input_view.hintText =
            getString(if (isPhoneMode) R.string.your_mobile_number else R.string.your_email_address)
        input_view.inputType = if (isPhoneMode) {
            InputType.TYPE_CLASS_PHONE
        } else {
            InputType.TYPE_CLASS_TEXT
        }
        if (isPhoneMode) {
            showCountryCodeView()
        } else {
            input_view.resetInputMode()
        }

        input_view.maxLength = if (isPhoneMode) {
            maxPhoneLength
        } else {
            Int.MAX_VALUE
        }
        // The label names the other mode; a hidden toggle keeps its old text.
        if (tv_toggle.visibility == View.VISIBLE) {
            tv_toggle.text =
                getString(if (isPhoneMode) R.string.email_register else R.string.phone_register)
        }
    }

    // Focuses the account field and forces the soft keyboard open.
    private fun requestInputFocus() {
        val edtAccount = input_view.findViewById<EditText>(R.id.edit_text)!!
        edtAccount.requestFocus()

        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    // Returns silently when the device country is blank or not in the list, which keeps the
    // previous code and length rules.
    override fun showCountries(countryList: List<Country>) {
        val countryCode = CountryUtils.getCurrentCountryCode()
        if (countryCode.isBlank()) {
            return
        }
        val country = countryList.find { it.countryCode == countryCode }
          ?: return
        tv_code?.text = country.formattedCallingCode
        // A null length list becomes empty, so validatePhone falls back to any digits.
        phoneLengths = country.phoneLengthList ?: ArrayList()
        if (phoneLengths.size > 0) {
            maxPhoneLength = Collections.max(phoneLengths)
        }
        // registerDefault 为 2 时强制切换为邮箱注册
        if (isPhoneMode && country.registerDefault == 2) {
            switchAccountMode()
        } else {
            input_view.maxLength = if (isPhoneMode) {
                maxPhoneLength
            } else {
                Int.MAX_VALUE
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // First resume keeps the keyboard closed; every later one forces focus and the keyboard.
        if (sKeepRefresh) {
            sKeepRefresh = false
        } else {
            requestInputFocus()
        }
    }

    // Reports the registration success first, then hands loginData to LoginActivity when that is
    // the host.
    override fun showLoginResult(loginData: LoginData) {
        // 注册成功埋点
        RegisterSuccessModule(
            (activity as BaseActivity).getFirebaseAnalytics()
            , (activity as BaseActivity).getAppEventsLogger()
        ).execute(this, null, null)
        (activity as? LoginActivity)?.onLoginSuccess(loginData)
    }

    override fun showErrorMessage(message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        ToastUtils.showText(message)
    }

    @SuppressLint("CheckResult")
    private fun subscribePasswordInput() {
        // The guard stops duplicate subscriptions, each of which would call signUp for the same
        // event.
        if (passwordSubscribed) {
            return
        }
        passwordSubscribed = true
        // Bound to DESTROY_VIEW, and onDestroyView clears the flag, so a recreated view subscribes
        // again.
        RxBus.ofType(PasswordInputEvent::class.java)
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .filter { it.action == Action.SIGNUP }
            .map {
                // Despite its name, this local holds the saved account, or "" if none was saved.
                val pageId = this@SignUpFragment.inputText ?: ""
                // The mode is read when the event arrives, not when Continue was tapped.
                if (isPhoneMode) {
                    SignUpParams.newPhone(
                        pageId,
                        tv_code.text.toString().removePrefix("+"),
                        it.password ?: ""
                    )
                } else {
                    SignUpParams.newEmail(
                        pageId,
                        it.password ?: ""
                    )
                }
            }
            .subscribe({
                presenter.signUp(it)
            }) {
                logException(it)
            }
    }


    // Never reset, so each fragment instance subscribes at most once; the subscription lives until
    // the host activity is destroyed.
    private var signUpCheckSubscribed = false

    @SuppressLint("CheckResult")
    private fun subscribeSignUpCheck() {
        if (signUpCheckSubscribed) {
            return
        }
        signUpCheckSubscribed = true
        // On a SignUpCheckEvent, waits one second and then finishes the host activity on the main
        // thread; the timer is also bound to activity destroy, so it cannot finish a destroyed
        // activity.
        RxBus.ofType(SignUpCheckEvent::class.java)
            .bindUntilEvent(context as RxAppCompatActivity, ActivityEvent.DESTROY)
            .subscribe {
                //收到注册校验事件后延迟关闭当前activity
                Observable.timer(1, TimeUnit.SECONDS)
                    .bindUntilEvent(context as RxAppCompatActivity, ActivityEvent.DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        (context as Activity).finish()
                    }) {
                        logException(it)
                    }
            }
    }

    private var passwordSubscribed = false

    // Offers to go to login; the login page is prefilled with the current field text, or with
    // account when the view is gone.
    override fun showCodeInput(account: String) {
        // 切换到登录界面
        AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setMessage(getString(R.string.please_login_now, account))
            .setPositiveButton(R.string.login_now) { _, _ ->
                val bundle = Bundle()
                val input = input_view
                bundle.putString("key_input", input?.inputText ?: account)
                (activity as LoginActivity).showPage(PageType.LOGIN, bundle)
            }
            .show()
    }

    override fun showNextStep() {

        // Subscribing before opening the password page means its events are not missed.
        subscribePasswordInput()

        subscribeSignUpCheck()
        // Opens the password step with the mode, the current field text and the calling code
        // without its plus sign.
        start(
            context,
            Action.SIGNUP,
            isPhoneMode,
            input_view.inputText,
            tv_code?.text.toString().removePrefix("+")
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next view subscribe to password events again, since the old subscription ended
        // with DESTROY_VIEW.
        passwordSubscribed = false
    }

    /**
     * 切换手机号/邮箱输入模式
     */
    private fun switchAccountMode() {
        //切换账号密码框以后,输入框内容全部清空
        input_view.setText("")
        // The field is cleared before the flip, so the watcher sees the empty text under the old
        // mode; updateHints then applies the new one.
        isPhoneMode = !isPhoneMode
        updateHints()
    }

    /**
     * 更新国家代码选择栏的显示状态
     */
    private fun showCountryCodeView() {
        // Inflated without attaching (false), because setLeftView does the attaching, and cached
        // for later switches.
        if (countryCodeView == null) {
            countryCodeView = LayoutInflater.from(context).inflate(
                R.layout.layout_country_code_select,
                input_view.findViewById<FrameLayout>(R.id.left_layout),
                false
            )
        }
        input_view.setLeftView(countryCodeView!!)
    }

    /**
     * 邮箱校验
     */
    private fun validateEmail(account: String): Boolean {
        val result = StringUtils.isValidEmail(account)
        if (!result) {
            // An empty string clears any earlier error.
            input_view.setError(getString(R.string.enter_valid_email))
        } else {
            input_view.setError("")
        }
        return result
    }

    private fun validatePhone(account: String): Boolean {
        // Lengths [10, 11] give "\d{10}|\d{11}"; Pattern.matches needs the whole input to match,
        // so "0612345678" passes and "061234567" fails. With no lengths, "\d+" rejects empty
        // input.
        val regexp = if (phoneLengths.size > 0) {
            phoneLengths.map { "\\d{$it}" }.joinToString("|")
        } else {
            "\\d+"
        }
        val result = Pattern.matches(regexp, account)

        if (!result) {
            input_view.setErrorRes(R.string.enter_valid_phone_number)
        } else {
            input_view.setError("")
        }
        return result
    }

}
