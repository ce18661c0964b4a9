/*
 * Handles the account step of login, where one field takes either a phone number or an email
 * address. As the user types, all-digit text adds a country code selector to the left of the field
 * and other text shows email suggestions; the avatar for the typed account is reloaded on every
 * change. Whether the country code area is visible decides phone or email mode for the avatar
 * lookup, the not-registered dialog and the continue click. setPhonePageShown and
 * setEmailPageShown store flags that onViewReady, initView and the text observer read. Sign-up is
 * opened through LoginActivity with the mode and input in a Bundle.
 */
package club.daltelio.ui.login.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import club.daltelio.R
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.statistic.utils.StatUtil
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.fresco.FrescoUtils
import club.daltelio.ui.login.EmailSuggestionsHelper
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.PageType

import com.blankj.utilcode.util.KeyboardUtils
import com.jakewharton.rxbinding2.widget.RxTextView

import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.android.synthetic.main.layout_country_code_select.*

@PageId(104)
class LoginFragment : BaseMVPFragment<LoginContract.Presenter>(), LoginContract.View {
    // Created on the first text containing '@' while email is enabled, then reused for later
    // updates.
    private var emailHelper: EmailSuggestionsHelper? = null
    // Inflated once and reattached each time digits follow a removeLeftLayout call, so the same
    // selector view is reused.
    private var countryCodeView: View? = null
    // Both flags start true, so the field accepts phone or email until a setter turns one off.
    private var emailEnabled = true
    private var phoneEnabled = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_login
    }

    override fun onResume() {
        super.onResume()
        // firstResume lives in the companion object and is shared by all instances, so after any
        // instance's first resume, every later resume refocuses the field, including a new
        // instance's first.
        if (firstResume) {
            firstResume = false
        } else {
            input_view.findViewById<EditText>(R.id.edit_text)!!.requestFocus()
            // toggleSoftInput is only called when the keyboard is hidden, since toggling a visible
            // keyboard would close it.
            if (!KeyboardUtils.isSoftInputVisible(activity as Activity)) {
                val inputMethodManager =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY
                )
            }
        }
    }

    override fun updateTraceInfo() {
        super.updateTraceInfo()
        var lastPageId = 0
        var lastPageUrl: String? = null
        // The previous page is the activity's current page id, falling back to its traceInfo
        // pageId, then 0. Both values are left at 0 and null unless the host is a LoginActivity
        // with traceInfo.
        if (context is LoginActivity && (context as LoginActivity).traceInfo != null) {
            lastPageId =
                (context as LoginActivity).getCurrentPageId()
                    ?: (context as LoginActivity).traceInfo?.pageId ?: 0
            lastPageUrl = (context as LoginActivity).traceInfo?.url
        }
        traceInfo = TraceInfo(lastPageId, StatUtil.getPageIdOf(this), lastPageUrl, pageUrl)
    }

    override fun onViewReady() {
        super.onViewReady()
        if (isPhoneEnabled()) {
            // The presenter config is only requested when phone input is allowed.
            presenter.getConfig()
        }
    }

    // Phone mode is shown while the country code area of the input is visible
    override fun isPhonePageShown(): Boolean {
        val leftLayout: View? = input_view?.findViewById(R.id.left_layout)
        // With no left_layout view in the input, the field counts as phone mode.
        if (leftLayout != null) {
            return input_view?.findViewById<View>(R.id.left_layout)?.visibility == View.VISIBLE
        }
        return true
    }

    override fun getAccount(): String {
        return input_view.inputText;
    }

    override fun setPhonePageShown(isShown: Boolean) {
        phoneEnabled = isShown
    }

    fun isPhoneEnabled(): Boolean {
        return phoneEnabled;
    }

    override fun setEmailPageShown(isShown: Boolean) {
        emailEnabled = isShown
    }

    fun isEmailEnabled(): Boolean {
        return emailEnabled
    }

    override fun initData() {
        super.initData()
        applyBundle(arguments)
    }

    override fun initView() {
        super.initView()
        LoginActivity.postBottomMargin(login_bottom_layout, 40f)
        // When emailEnabled is false, the field gets the phone input type, hint and the
        // presenter's max length.
        if (!isEmailEnabled()) {
            input_view.inputType = InputType.TYPE_CLASS_PHONE
            input_view.hintText = getString(R.string.registered_mobile)
            input_view.maxLength = presenter.maxPhoneLength
        }
        // This runs after the phone branch, so with both flags false the email hint replaces the
        // mobile hint while the phone input type and max length stay.
        if (!isPhoneEnabled()) {
            input_view.hintText = getString(R.string.registered_email)
        }
        observeInputText()
        btn_continue.setOnClickListener { onContinueClicked(it) }
        // Prefilled text is set after observeInputText subscribes, so it goes through the same
        // digit, email and avatar handling as typed text.
        val inputText = arguments?.getString(
            "key_input"
        )
        inputText?.run {
            input_view.setText(this)
        }
    }

    @SuppressLint("CheckResult")
    private fun observeInputText() {
        val editText = input_view.findViewById<EditText>(R.id.edit_text)!!
        // skipInitialValue drops the text emitted at subscription, so only real changes are
        // handled.
        RxTextView.textChanges(editText)
            .skipInitialValue()
            .subscribe({ text ->
                if (text.isAllDigits()) {
                    // Empty text counts as all digits, so it first adds the country code selector.
                    // The blank check below then removes it again. For "0812", the selector is
                    // shown if phone is enabled. For "a@b", the email branch runs.
                    if (isPhoneEnabled()) {
                        showCountryCodeSelector()
                    }
                    suggest_email_list.visibility = View.GONE
                } else {
                    showEmailSuggestions(text)
                }
                // isBlank also treats whitespace-only text as empty, which disables continue.
                btn_continue.isEnabled = !text.isBlank()
                if (text.isBlank()) {
                    suggest_email_list.visibility = View.GONE
                    input_view.removeLeftLayout()
                }
                loadAvatar(text.toString())
            }, {
                it.logException()
            })
    }

    // Returns true for an empty sequence, because the loop never runs.
    private fun CharSequence.isAllDigits(): Boolean {
        for (c in this) {
            if (!c.isDigit()) {
                return false
            }
        }
        return true
    }


    override fun showAccountNotRegisteredDialog() {
        val msg =
            getString(if (isPhonePageShown()) R.string.phone_not_registered else R.string.email_not_registered)
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setPositiveButton(R.string.sign_up) { _, _ ->
                val activity = activity as LoginActivity
                // This is the activity's presenter, from the login package's contract, not this
                // fragment's own presenter.
                val presenter = activity.presenter as club.daltelio.ui.login.LoginContract.Presenter
                // Mode and input are captured at click time, before the sign-up check returns.
                val isPhone = isPhonePageShown()
                val input = input_view.inputText
                if (isPhone) {
                    presenter.phoneSignupEnabled()
                        .subscribe { enable ->
                            handleCheckResult(enable, isPhone, input)
                        }
                } else {
                    presenter.emailSignupEnabled()
                        .subscribe { enable ->
                            handleCheckResult(enable, isPhone, input)
                        }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

    }

    // Falls back to signing up with the other account type when the current one is disabled
    private fun handleCheckResult(
        enable: Boolean,
        currentIsPhone: Boolean,
        input: String?
    ) {
        // Example: phone is shown but phone sign-up is disabled, so email sign-up opens with no
        // input carried over.
        if (enable) {
            navigateToSignUp(currentIsPhone, input)
        } else {
            navigateToSignUp(!currentIsPhone, null)
        }
    }

    private fun navigateToSignUp(phone: Boolean, input: String?) {
        // The phone or email mode and the input go to the sign-up page under key_is_phone and
        // key_input.
        activity.let {
            (it as LoginActivity).showPage(PageType.SIGN_UP, Bundle().also {
                it.putBoolean("key_is_phone", phone)
                it.putString("key_input", input)
            })
        }

    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showEmailSuggestions(text: CharSequence) {
        input_view.removeLeftLayout()
        // removeLeftLayout runs first, so any non-digit text drops the country code. Suggestions
        // need emailEnabled and an '@'.
        if (!isEmailEnabled() || !text.contains('@')) {
            return
        }
        // The click callback fills the field with the chosen suggestion, which triggers the text
        // observer again.
        if (emailHelper == null) {
            emailHelper = EmailSuggestionsHelper(suggest_email_list) {
                input_view.setText(it)
            }
        }
        emailHelper?.updateSuggestions(text.toString())
    }

    private fun showCountryCodeSelector() {
        // Further digit keystrokes return here, so the selector is only attached once until
        // removed.
        if (input_view.leftLayout != null) {
            return
        }
        if (countryCodeView == null) {
            // The left_layout parent is passed only for layout params. The view is attached by
            // setLeftLayout, not by inflate.
            countryCodeView = LayoutInflater.from(context).inflate(
                R.layout.layout_country_code_select,
                input_view.findViewById(R.id.left_layout), false
            )
        }

        input_view.setLeftLayout(countryCodeView!!)
        // Posted so it runs after setLeftLayout has added the view, when tv_code can be found.
        input_view.post {
            updateCountryCodeText()
        }
    }

    private fun updateCountryCodeText() {
        tv_code?.text = presenter.formattedCallingCode
    }

    private fun loadAvatar(email: String) {
        val uri = if (isPhonePageShown()) {
            // Example: code "+62" and text "812" give the lookup key "62812".
            presenter.formattedCallingCode.removePrefix("+") + email
        } else {
            email
        }

        if (uri.isBlank()) {
            iv_avatar.setActualImageResource(R.drawable.login_icon_cfprimeicon)
        } else {
            // The pair holds whether the user exists, then the avatar URL. The default icon is
            // shown unless both are present.
            val pair = presenter.getUserAvatar(uri)
            val exist = pair.first
            val url = pair.second
            if (!exist || TextUtils.isEmpty(url)) {
                iv_avatar.setActualImageResource(R.drawable.login_icon_cfprimeicon)
            } else {
                FrescoUtils.getInstance().newBuilder().setView(iv_avatar).setUri(url)
                    .setCircle(true).display()
            }
        }
    }

    override fun getCallingCode(): String {
        // Reads the code displayed in the selector rather than the presenter, minus its leading
        // '+'.
        return tv_code.text.toString().removePrefix("+")
    }

    private fun onContinueClicked(view: View) {
        val isPhone = isPhonePageShown()
        // The click is reported with parameter b set to phone or email for the current mode.
        StatAddEventUtil.reportClick(
            1,
            this@LoginFragment,
            singletonParams("b", if (isPhone) "phone" else "email"),
            1
        )
        val inputText = input_view.inputText
        // A non-null message from validateInput is shown on the field and stops verification.
        val errorMessage = presenter.validateInput(isPhone, inputText)
        if (errorMessage != null) {
            input_view.showError(errorMessage)
        } else {
            presenter.verifyAccount(isPhone, inputText)
        }
    }

    companion object {
        // The keyboard is only brought up again on resumes after the first one
        private var firstResume = true
    }
}
