/*
 * Sends the sign-up screen's requests for sign-up, account checks and the country list, and passes
 * their results to the view. signUp and checkAccount both treat code 10600086 as an existing
 * account. Each shows the account-exists prompt and subscribes once to CaptchaVerifiedEvent.
 * lastRequestIsCheck records which of the two got that code last, so a later captcha either
 * retries sign-up or moves to the next step. A new account's sign-up ends with finishing
 * SetPasswordActivity and saving auth cookies.
 */
package club.daltelio.ui.login.signup

import android.text.TextUtils

import club.daltelio.R
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.RxFragment
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.getCheckAccountMutation
import club.daltelio.ui.login.countryCache
import club.daltelio.ui.login.getCountryList
import club.daltelio.ui.login.getSignUpMutation
import club.daltelio.ui.login.model.CheckAccountParams
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams
import club.daltelio.ui.login.model.SignUpWrapper
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.setpassword.SetPasswordActivity
import club.daltelio.ui.login.setpassword.SignUpEvent
import club.daltelio.ui.web.module.SecurityCheckModule

import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.ConnectException

/**
 * 注册账户
 */
class SignUpPresenter(view: SignUpContract.View) : BasePresenter<SignUpContract.View>(view),
    SignUpContract.Presenter {

    /**
     * Every success and business error is reported through trackEvent before it is handled.
     */
    override fun signUp(params: SignUpParams) {
        val service = BaseRetrofit.getGQInstance().create(LoginApi::class.java)
        val observable = service.signUp(getSignUpMutation(params))
        observable.subscribe(object : NetObserver<UserWrapper<SignUpWrapper>>() {
            override fun onSuccess(wrapper: UserWrapper<SignUpWrapper>?) {
                trackEvent()
                val data = wrapper?.users?.signUp

                // A response without a uid is tracked but then dropped, with no view update.
                if (data?.userProfileDTO?.uid == null) return
                // An account that already existed keeps its profile in loginData and goes to code
                // input, using the email or, when the email is empty, the bare phone number.
                if (data.fromExistUser == true) {
                    loginData = data.userProfileDTO
                    view.showCodeInput(if (TextUtils.isEmpty(params.emailAddr)) params.phoneNum else params.emailAddr)
                } else {
                    handleSignUpResult(data.userProfileDTO)
                }
            }

            override fun onBusinessError(code: Int, message: String, data: UserWrapper<SignUpWrapper>?) {
                trackEvent(code, message)
                // Codes other than the two below are forwarded on RxBus as a SignUpEvent carrying
                // the code and message.
                when (code) {
                    10600086 -> {
                        // Unlike the existing-user path, the phone account shown here is phoneCode
                        // joined directly to phoneNum.
                        view.showAccountExists(if (TextUtils.isEmpty(params.emailAddr)) params.phoneCode + params.phoneNum else params.emailAddr)
                        // Makes the next CaptchaVerifiedEvent retry sign-up, and makes
                        // checkAccount's listener ignore it.
                        lastRequestIsCheck = false
                        // The single listener reads this on each event, so a retry uses the newest
                        // failing params.
                        lastSignUpParams = params
                        // Registers at most once per presenter, so repeated 10600086 errors don't
                        // stack listeners. The listener uses the params from the latest call that
                        // got this error.
                        if (!captchaListening) {
                            captchaListening = true
                            // retry the sign-up once the captcha has been verified
                            RxBus.ofType(CaptchaVerifiedEvent::class.java)
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY_VIEW)
                                .filter { !lastRequestIsCheck }
                                .subscribe { signUp(lastSignUpParams ?: params) }
                        }
                    }
                    // Returns to LoginActivity, finishing the activities above it but keeping
                    // LoginActivity itself, then shows the message.
                    10600082 -> {
                        ActivityUtils.finishToActivity(LoginActivity::class.java, false)
                        view.showErrorMessage(message)
                    }
                    else -> RxBus.post(SignUpEvent(code, message))
                }
            }

            // Messages routed here are dropped; no toast or view update follows.
            override fun onErrorMessage(message: String) {
            }
        })
    }

    /**
     * Set when signUp registers its captcha listener; nothing in this class resets it.
     */
    private var captchaListening = false
    private var lastSignUpParams: SignUpParams? = null
    /**
     * Starts true; signUp sets it false and checkAccount sets it true on code 10600086. Both
     * captcha listeners filter on it, so only one reacts to each event.
     */
    private var lastRequestIsCheck = true
    /**
     * Profile returned when sign-up hits an account that already exists.
     */
    private var loginData: LoginData? = null
    /**
     * Plays the same register-once role for checkAccount's captcha listener as captchaListening
     * plays for signUp's.
     */
    private var newUser = false

    override fun checkAccount(email: String?, phoneCode: String?, phoneNum: String?) {
        // 2 means an email check and 1 a phone check; if both an email and a phone are given, the
        // email wins.
        val type = if (email != null) 2 else 1
        val params = CheckAccountParams(type, 1, email, phoneCode, phoneNum)
        val service = BaseRetrofit.getGQInstance().create(LoginApi::class.java)
        // Bound to the view's lifecycle when the view provides one, and run with the view's
        // loading indicator.
        val observable = service.checkAccount(getCheckAccountMutation(params)).bindLifecycleIfProvider(view)
        observable.composeWithLoading(view).subscribe(object : NetObserver<Unit>() {
            // Success means the account is free, so the flow moves straight to the next step.
            override fun onSuccess(data: Unit?) {
                view.showNextStep()
            }

            override fun onBusinessError(code: Int, message: String, data: Unit?) {
                // Email takes precedence; a null phoneNum becomes the text "null" through
                // toString.
                val account = email ?: phoneNum.toString()
                when (code) {
                    // Code 10600052 sends the flow to code input for this account.
                    10600052 -> {
                        view.showCodeInput(account)
                    }
                    10600086 -> {
                        // Lets the next CaptchaVerifiedEvent advance this check, and makes
                        // signUp's listener ignore it.
                        lastRequestIsCheck = true
                        view.showAccountExists(account)
                        if (!newUser) {
                            newUser = true
                            // go on once the captcha has been verified
                            RxBus.ofType(CaptchaVerifiedEvent::class.java)
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter { lastRequestIsCheck }
                                .bindUntilEvent(view as RxFragment, FragmentEvent.DESTROY_VIEW)
                                .subscribe { view.showNextStep() }
                        }
                    }
                    else -> ToastUtils.showText(message)
                }
            }

            override fun onErrorMessage(message: String) {}

            // Runs the default connect-error handling first, then shows the login network-error
            // toast.
            override fun onConnectError(connectException: ConnectException) {
                super.onConnectError(connectException)
                ToastUtils.showStringRes(R.string.network_error_login)
            }
        })
    }

    /**
     * Posts SignUpCheckEvent before the login result reaches the view.
     */
    private fun handleSignUpResult(data: LoginData) {
        RxBus.post(SignUpCheckEvent())
        onSignUpSuccess(data)
    }

    private fun onSignUpSuccess(data: LoginData) {
        // The login type follows whichever page the view is showing, phone or email.
        data.loginType = if (view.isPhonePageShown()) LoginType.PHONE else LoginType.EMAIL
        view.showLoginResult(data)
        // Closes SetPasswordActivity if it is open, since login is complete.
        ActivityUtils.finishActivity(SetPasswordActivity::class.java)
        // A null authorization is stored as an empty string.
        SecurityCheckModule.saveAuthCookies(data.showAccount, data.uid, data.authorization ?: "")
    }

    override fun getConfig() {
        // A non-empty cached country list is shown without any request.
        if (ListUtils.isNotEmpty(countryCache))
            view.showCountries(countryCache!!)
        else {
            val service = BaseRetrofit.createService(LoginApi::class.java)
            // Unlike the other requests, this one uses BaseRetrofit.createService and binds
            // directly to the fragment's lifecycle.
            val observable = service.getConfig("allCountriesInfo").bindToLifecycle(view as RxFragment)
            observable.composeWithLoading(view).subscribe(object : NetObserver<Config>() {
                override fun onSuccess(data: Config?) {
                    // A null config or a null country list leaves the view unchanged.
                    data?.let {
                        it.countryList?.apply { view.showCountries(this) }
                    }
                }

                override fun onErrorMessage(message: String) {
                    // Falls back to the cache, which may be non-null but empty, and only when the
                    // cache is null to getCountryList().
                    view.showCountries(countryCache ?: getCountryList())
                }
            })
        }
    }

    /**
     * Defaults of state 0 and empty info mark a success; business errors pass their code and
     * message. Each report also records whether the phone or email page is shown, and is tied to
     * the top activity cast to BaseActivity.
     */
    private fun trackEvent(state: Int = 0, info: String = "") {
        val extraMap = singletonParams("info", info)
        extraMap["b"] = if (view.isPhonePageShown()) "phone" else "email"
        extraMap["state"] = state
        StatAddEventUtil.reportTypedEvent(1, ActivityUtils.getTopActivity() as BaseActivity, extraMap, 2, "api")
    }
}
