/*
 * Drives a two-step login: verifyAccount checks the phone or email with the server, and on success
 * opens the password-input screen and starts listening on RxBus for password, verify-code and
 * reset-password events. Those events feed performLogin, which builds GraphQL login parameters
 * from whichever page the view currently shows. performLogin then routes the response to a
 * security-check web page, a failure event, or LoginActivity.onLoginSuccess. Country data loaded
 * by getConfig bounds phone length and validation and supplies the calling code, so getConfig
 * should run first or defaults apply. Each subscription is made at most once per presenter and
 * ends when the fragment is destroyed, so the view must be an RxFragment.
 */
package club.daltelio.ui.login.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.ArrayMap

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.RxFragment
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getCheckAccountMutation
import club.daltelio.ui.login.countryCache
import club.daltelio.ui.login.getCountryList
import club.daltelio.ui.login.getLoginMutation
import club.daltelio.ui.login.confirmaccount.ResetPasswordEvent
import club.daltelio.ui.login.confirmaccount.start
import club.daltelio.ui.login.inputpassword.InputPasswordActivity
import club.daltelio.ui.login.inputpassword.PasswordInputEvent
import club.daltelio.ui.login.inputpassword.PasswordVerifyFailedEvent
import club.daltelio.ui.login.inputpassword.startInputPasswordActivity
import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.LoginWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.verify.Action
import club.daltelio.ui.login.verify.Method
import club.daltelio.ui.login.verify.VerifyCodeCheckResult
import club.daltelio.ui.login.verify.VerifyCodeInputEvent
import club.daltelio.ui.web.CommonWebPageActivity
import club.daltelio.ui.web.module.SecurityCheckModule

import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.net.ConnectException
import java.util.Collections
import java.util.regex.Pattern

class LoginPresenter(
    view: LoginContract.View,
    private val isPhoneMode: Boolean = false
) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {

    /**
     * Set only by getConfig. It stays null before that call or when no country matches; then the
     * calling code falls back to "91", maxPhoneLength is Int.MAX_VALUE and phone validation
     * accepts any input.
     */
    private var countryConfig: Country? = null
    /**
     * Each flag lets its subscription be made once. Without them, a second verifyAccount would add
     * another subscriber, and every event would run performLogin twice. The flags are never reset.
     */
    private var verifyCodeSubscribed = false
    private var passwordSubscribed = false
    private var resetPasswordSubscribed = false
    /**
     * Read once when the presenter is built; getUserAvatar answers only from this map.
     */
    private val userAvatars: ArrayMap<String, String> = PreferenceStorageUtils.getInstance().userAvatars

    companion object {
        /**
         * Shared by all instances. This class only writes it, when it launches the security-check
         * web page, recording which page was showing.
         */
        var lastLoginType: LoginType? = null
    }

    /**
     * Action is 1 for password login and 2 for verify-code login; success is reported as code 0
     * with an empty message. BaseActivity.getCurrent()!! throws if there is no current activity.
     */
    private fun sendLoginStat(code: Int, message: String, isPasswordLogin: Boolean) {
        // The "b" parameter follows view.isPhonePageShown(), not the constructor flag.
        val params = singletonParams("b", if (view.isPhonePageShown()) "phone" else "email")
        params["state"] = code
        params["info"] = message
        val action = if (isPasswordLogin) 1 else 2
        StatAddEventUtil.reportTypedEvent(1, BaseActivity.getCurrent()!!, params, action, "api")
    }

    /**
     * Phone accounts open the password screen with the country calling code and also subscribe to
     * verify-code events, so a code entered there can log in through performLogin. Email accounts
     * get no verify-code subscription from here.
     */
    private fun navigateToInputPassword(isPhone: Boolean, account: String) {
        if (isPhone) {
            startInputPasswordActivity(
                view.context,
                Method.PHONE,
                phoneNumber = account,
                phoneCode = getCountryCallingCode()
            )
            subscribeVerifyCode()
        } else {
            startInputPasswordActivity(
                view.context,
                Method.EMAIL,
                email = account
            )
        }
    }

    /**
     * Bare digits for requests; formattedCallingCode is the display form with the plus sign.
     */
    private fun getCountryCallingCode(): String {
        return countryConfig?.callingCode ?: "91"
    }

    /**
     * Exactly one of password or verifyCode is expected to be non-null. isPasswordLogin is derived
     * from password and decides the stat action, the loginType and which RxBus event reports a
     * failure.
     */
    private fun performLogin(password: String?, verifyCode: String?, captchaKey: String?, captchaCode: String?) {
        val params = buildLoginParams(password, verifyCode, captchaKey, captchaCode)
        val isPasswordLogin = password != null
        
        BaseRetrofit.getGQInstance().create(LoginApi::class.java)
            .login(getLoginMutation(params))
            .composeWithLoading(view)
            .subscribe(object : NetObserver<UserWrapper<LoginWrapper>>() {

                override fun onSuccess(data: UserWrapper<LoginWrapper>?) {
                    // A null or non-positive transCode takes the success path. For example, 0 goes
                    // to processUserLogin, 10600001 opens the web page, and any other positive
                    // code sends a failure event.
                    val transCode = data?.users?.login?.transCode

                    when {
                        transCode != null && transCode > 0 -> {
                            val transMessage = data!!.users!!.login!!.transMessage
                            sendLoginStat(transCode, transMessage ?: "", isPasswordLogin)

                            if (transCode == 10600001) {
                                // The account needs an extra security check in a web page
                                CookieHelper.putCookie("tmp_authorization", data.users!!.login!!.tmpAuthorization)
                                val intent = Intent(view.context, CommonWebPageActivity::class.java)
                                val type = if (view.isPhonePageShown()) 1 else 2
                                intent.putExtra("url", "${NetUtils.appUrl}pages/auth_security?biz_type=$type")
                                (view.context as Activity).startActivityForResult(intent, 19)
                                lastLoginType = if (view.isPhonePageShown()) LoginType.PHONE else LoginType.EMAIL
                            } else {
                                processLoginFailure(isPasswordLogin, transCode, transMessage ?: "")
                            }
                        }
                        else -> {
                            processUserLogin(isPasswordLogin, data)
                        }
                    }
                }

                override fun onBusinessError(code: Int, message: String, data: UserWrapper<LoginWrapper>?) {
                    // For this code a non-cancelable reset-password dialog shows the server text.
                    // The failure event carries an empty message, while the stat still records the
                    // text.
                    if (code == 10600054) {
                        buildResetPasswordDialog(message)
                        processLoginFailure(isPasswordLogin, code, "")
                        sendLoginStat(code, message, isPasswordLogin)
                    } else {
                        sendLoginStat(code, message, isPasswordLogin)
                        processLoginFailure(isPasswordLogin, code, message)
                    }
                }

                override fun onErrorMessage(msg: String) {}
            })
    }

    /**
     * loginType is 2 for phone with password, 1 for phone with a code and 3 for email in either
     * mode. If both password and verifyCode are null, verifyCode!! throws. The captcha is added
     * only when both key and code are present; one alone is dropped. The phone code comes from the
     * view, not countryConfig.
     */
    private fun buildLoginParams(
        password: String?,
        verifyCode: String?,
        captchaKey: String?,
        captchaCode: String?
    ): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            if (view.isPhonePageShown()) {
                put("loginType", if (password != null) 2 else 1)
                put("phoneCode", view.getCallingCode())
                put("phoneNum", view.getAccount())
            } else {
                put("loginType", 3)
                put("emailAddr", view.getAccount())
            }

            if (password != null) {
                put("password", password)
            } else {
                put("verifyCode", verifyCode!!)
            }

            if (captchaKey != null && captchaCode != null) {
                put("captchaKey", captchaKey)
                put("captchaCode", captchaCode)
            }
        }
    }

    /**
     * Cookies are saved before LoginActivity is told. The cast requires view.context to be a
     * LoginActivity, and a null authorization is stored as an empty string.
     */
    private fun handleLoginData(data: LoginData) {
        SecurityCheckModule.saveAuthCookies(data.showAccount, data.uid, data.authorization ?: "")
        data.loginType = if (view.isPhonePageShown()) LoginType.PHONE else LoginType.EMAIL
        (view.context as LoginActivity).onLoginSuccess(data)
    }

    /**
     * The success stat is sent even when the profile or its uid is null; in that case nothing else
     * happens.
     */
    private fun processUserLogin(isPasswordLogin: Boolean, data: UserWrapper<LoginWrapper>?) {
        sendLoginStat(0, "", isPasswordLogin)
        val userProfile = data?.users?.login?.userProfileDTO

        if (userProfile?.uid != null) {
            // A password login closes the password screen. A code login posts a positive
            // VerifyCodeCheckResult to the code screen instead.
            if (isPasswordLogin) {
                ActivityUtils.finishActivity(InputPasswordActivity::class.java)
            } else {
                RxBus.post(VerifyCodeCheckResult(true))
            }
            handleLoginData(userProfile)
        }
    }

    private fun processLoginFailure(isPasswordLogin: Boolean, code: Int, message: String) {
        if (isPasswordLogin) {
            RxBus.post(PasswordVerifyFailedEvent(code, message))
        } else {
            RxBus.post(VerifyCodeCheckResult(false, code, message))
        }
    }

    /**
     * Built on the top activity rather than view.context, so it appears over whatever screen is in
     * front. Reset passes the account twice to start; cancel dismisses the dialog and clears the
     * loading state.
     */
    private fun buildResetPasswordDialog(message: String) {
        val activity = ActivityUtils.getTopActivity()
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.reset_password) { _, _ ->
                start(
                    activity,
                    if (view.isPhonePageShown()) Method.PHONE else Method.EMAIL,
                    if (view.isPhonePageShown()) view.getCallingCode() else null,
                    view.getAccount(),
                    view.getAccount()
                )
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                view.hideLoadingState()
            }
        builder.show()
    }

    override val maxPhoneLength: Int
        get() {
            // Largest allowed length, e.g. [10, 11] gives 11. With no config or an empty list it
            // returns Int.MAX_VALUE, meaning no cap.
            val config = countryConfig
            return if ((config?.phoneLengthList?.size ?: 0) > 0) {
                Collections.max(countryConfig!!.phoneLengthList)
            } else {
                Int.MAX_VALUE
            }
        }

    @SuppressLint("CheckResult")
    override fun subscribePasswordInput() {
        if (passwordSubscribed) return
        passwordSubscribed = true

        // Only events whose isRetry equals the constructor flag isPhoneMode are handled. That flag
        // is separate from view.isPhonePageShown(), which every other method here reads.
        RxBus.ofType(PasswordInputEvent::class.java)
            .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
            .filter { it.isRetry == isPhoneMode }
            .subscribe({ event ->
                performLogin(event.password, null, event.captchaKey, event.captchaCode)
            }, { e ->
                logException(e)
            })
    }

    @SuppressLint("CheckResult")
    override fun subscribeVerifyCode() {
        if (verifyCodeSubscribed) return
        verifyCodeSubscribed = true

        // Only codes for Action.LOGIN trigger a login, so codes posted on the shared bus for other
        // actions are ignored. A login posts VerifyCodeCheckResult back.
        RxBus.ofType(VerifyCodeInputEvent::class.java)
            .filter { it.action == Action.LOGIN }
            .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
            .subscribe({ event ->
                performLogin(null, event.code, null, null)
            }, { e ->
                logException(e)
            })
    }

    /**
     * Display form with a plus sign, defaulting to "+91".
     */
    override val formattedCallingCode: String
        get() = countryConfig?.formattedCallingCode ?: "+91"

    /**
     * Uses the cached country list when present, otherwise getCountryList(), and takes the first
     * entry matching the device's current country code. With no match countryConfig becomes null,
     * clearing any earlier value.
     */
    override fun getConfig() {
        val configs = countryCache ?: getCountryList()
        val code = CountryUtils.getCurrentCountryCode()
        countryConfig = configs.firstOrNull { it.countryCode == code }
    }

    /**
     * Returns null when valid, else a localized error. Lengths [10, 11] build "\d{10}|\d{11}", and
     * Pattern.matches needs the whole input to match. So 11 digits pass, while "98765" or digits
     * with spaces fail. Email uses StringUtils.isValidEmail.
     */
    override fun validateInput(isPhone: Boolean, input: String): String? {
        return when {
            isPhone && (countryConfig?.phoneLengthList?.size ?: 0) > 0 -> {
                val patterns = countryConfig!!.phoneLengthList.map { "\\d{$it}" }
                if (Pattern.matches(patterns.joinToString("|"), input)) {
                    null
                } else {
                    FFApplication.instance.getString(R.string.enter_valid_phone_number)
                }
            }
            !isPhone && !StringUtils.isValidEmail(input) -> {
                FFApplication.instance.getString(R.string.enter_valid_email)
            }
            else -> null
        }
    }

    @SuppressLint("CheckResult")
    override fun subscribeResetPassword() {
        if (resetPasswordSubscribed) return
        resetPasswordSubscribed = true

        // A finished reset delivers LoginData, which goes straight to handleLoginData, so the user
        // is logged in without another login request.
        RxBus.ofType(ResetPasswordEvent::class.java)
            .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY)
            .subscribe({ event ->
                handleLoginData(event.data)
            }, { e ->
                logException(e)
            })
    }

    /**
     * The first value says whether the uid has an entry; the second is the stored value, or null
     * when absent.
     */
    override fun getUserAvatar(uid: String): Pair<Boolean, String?> {
        return userAvatars.containsKey(uid) to userAvatars[uid]
    }

    override fun verifyAccount(isPhone: Boolean, input: String) {
        // bizType is 2 for both kinds, and accountType is 1 for phone and 2 for email. The calling
        // code here comes from countryConfig, while performLogin reads it from the view. No
        // loading indicator is shown.
        val params = if (isPhone) {
            CheckAccountParams(
                accountType = 1,
                bizType = 2,
                phoneNum = input,
                phoneCode = getCountryCallingCode()
            )
        } else {
            CheckAccountParams(accountType = 2, bizType = 2, emailAddr = input)
        }

        BaseRetrofit.getGQInstance().create(LoginApi::class.java)
            .checkAccount(getCheckAccountMutation(params))
            .bindLifecycleIfProvider(view)
            .subscribe(object : NetObserver<Unit>() {
                override fun onSuccess(data: Unit?) {
                    // Runs only after the account check succeeds. The password screen is launched
                    // first, then listeners are attached for what it posts.
                    navigateToInputPassword(isPhone, input)
                    subscribePasswordInput()
                    subscribeResetPassword()
                }

                // Keeps the base connection handling and adds a login-specific network toast.
                override fun onConnectError(e: ConnectException) {
                    super.onConnectError(e)
                    ToastUtils.showStringRes(R.string.network_error_login)
                }

                override fun onErrorMessage(msg: String) {}

                override fun onBusinessError(code: Int, message: String, data: Unit?) {
                    // This code (account not registered) opens the not-registered dialog. Every
                    // other business error shows the server message as a toast.
                    if (10600076 == code) {
                        view.showAccountNotRegisteredDialog()
                    } else {
                        ToastUtils.showText(message)
                    }
                }
            })
    }
}
