/*
 * Drives password recovery from confirming the account to saving a new password. parseIntent must
 * run first, because it sets the lateinit method and the contact fields that openVerify and both
 * request maps read. openVerify opens the code screen and, only once, listens on RxBus for entered
 * codes. A verified code stores resetToken and starts a second, also once-only, listener for the
 * new password, which sends that token with the password. Outcomes go back over RxBus as
 * VerifyCodeCheckResult, PasswordSetFailedEvent or ResetPasswordEvent, and statistics use event id
 * 4.
 */
package club.daltelio.ui.login.confirmaccount

import android.annotation.SuppressLint
import android.content.Intent
import club.daltelio.R
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.rx.failedResponse
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.ResetPasswordWrapper
import club.daltelio.ui.login.model.ResetResult
import club.daltelio.ui.login.model.UserWrapper
import club.daltelio.ui.login.getResetMutation
import club.daltelio.ui.login.getResetPasswordMutation
import club.daltelio.ui.login.setpassword.PasswordSetFailedEvent
import club.daltelio.ui.login.setpassword.SetPasswordEvent
import club.daltelio.ui.login.setpassword.start
import club.daltelio.ui.login.verify.Action
import club.daltelio.ui.login.verify.Method
import club.daltelio.ui.login.verify.VerifyCodeCheckResult
import club.daltelio.ui.login.verify.VerifyCodeInputEvent
import club.daltelio.ui.login.verify.start

import com.blankj.utilcode.util.ActivityUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.HashMap
import java.util.Hashtable

class ForgotPasswordPresenter(view: ForgotPasswordContract.View) : BasePresenter<ForgotPasswordContract.View>(view),
    ForgotPasswordContract.Presenter {

    /**
     * Set only by parseIntent; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var method: Method
    private var phoneCode: String? = null
    private var phoneNum: String? = null
    private var email: String? = null
    /**
     * Filled when a code check succeeds. The password-reset request sends it, so a
     * SetPasswordEvent is only handled after that point.
     */
    var resetToken: String? = null

    /**
     * Returned until loadSupportUrl replaces it with the server config value.
     */
    private var supportUrl: String = "example://app.example/udesk_chat"

    override fun getCurrentMethod(): Method = method

    override fun getSupportUrl(): String = supportUrl

    /**
     * The defaults mean success, state 0 with empty info. singletonParams starts the map with
     * state, info is added after, and the map is sent as click event 4.
     */
    private fun reportResult(state: Int = 0, info: String = "") {
        val properties = singletonParams("state", state)
        properties["info"] = info
        StatAddEventUtil.reportClick(1, view, properties, 4)
    }

    /**
     * Asks the config endpoint for supportUrl. A null body or field keeps the current value, and
     * errors are ignored, so the default stays in use.
     */
    private fun loadSupportUrl() {
        BaseRetrofit
            .createService(LoginApi::class.java)
            .getConfig("supportUrl")
            .bindLifecycleIfProvider(view)
            .subscribe(object : NetObserver<Config>() {
                override fun onSuccess(t: Config?) {
                    t?.supportUrl?.let {
                        supportUrl = it
                    }
                }

                override fun onErrorMessage(msg: String) {
                }
            })
    }

    override fun parseIntent(intent: Intent) {
        // A missing extra, or one that is not a Method, falls back to PHONE.
        method = intent.getSerializableExtra("KEY_METHOD") as? Method ?: Method.PHONE
        // Only the fields for the chosen method are read; the others stay null.
        if (method == Method.PHONE) {
            phoneCode = intent.getStringExtra("KEY_PHONE_CODE")
            phoneNum = intent.getStringExtra("KEY_PHONE_NUM")
        } else {
            email = intent.getStringExtra("KEY_EMAIL")
        }
        val title = if (method == Method.PHONE) {
            R.string.confirm_mobile_number
        } else {
            R.string.confirm_email_address
        }
        val hint = view.context.getString(
            if (method == Method.PHONE) {
                R.string.please_confirm_mobile_number
            } else {
                R.string.please_confirm_email_address
            }
        )
        // For example, phone code 44 and number 7700 give the hint followed by +44 7700. An absent
        // extra prints as the text null.
        val details = if (method == Method.PHONE) {
            "$hint +$phoneCode $phoneNum"
        } else {
            "$hint $email"
        }
        view.showConfirmText(title, details)
        // Started here, so the URL can arrive before the support link is tapped.
        loadSupportUrl()
    }

    /**
     * Stays true for the presenter's life, while the listener itself ends when the activity is
     * destroyed.
     */
    private var subscribed = false
    override fun openVerify() {
        // Runs on every tap, so each tap opens the code screen again with the stored contact
        // details.
        start(
            view.context,
            Action.FORGOT_PASSWORD,
            method,
            phoneCode = phoneCode,
            phoneNum = phoneNum,
            email = email
        )
        // Listen for entered verification codes only once per presenter
        if (!subscribed) {
            subscribed = true
            // The cast requires the view to be an RxAppCompatActivity. The subscription ends on
            // its DESTROY event, and only codes tagged FORGOT_PASSWORD pass through.
            RxBus.ofType(VerifyCodeInputEvent::class.java)
                .bindUntilEvent(view as RxAppCompatActivity, ActivityEvent.DESTROY)
                .filter { it.action == Action.FORGOT_PASSWORD }
                .flatMap {
                    val map = HashMap<String, Any?>().apply {
                        put("verifyCode", it.code)
                        // Type 1 sends phone number and code, and type 2 sends email. The !!
                        // throws if parseIntent found no such extra.
                        put("resetPasswordType", if (method == Method.PHONE) 1 else 2)
                        if (method == Method.PHONE) {
                            put("phoneNum", phoneNum!!)
                            put("phoneCode", phoneCode!!)
                        } else {
                            put("email", email!!)
                        }
                    }
                    BaseRetrofit.getGQInstance().create(LoginApi::class.java)
                        .verifyResetCode(getResetMutation(map))
                        .composeWithLoading(view)
                        // A failed request becomes a failed answer, so the listener stays for the next code.
                        .onErrorReturn { failedResponse(it) }
                }
                .subscribe(object : NetObserver<UserWrapper<ResetResult>>() {
                    override fun onSuccess(t: UserWrapper<ResetResult>?) {
                        // A response without a token goes to onErrorMessage, which does nothing,
                        // so no VerifyCodeCheckResult is posted.
                        val token = t?.users?.reset?.resetToken
                        if (token == null) {
                            onErrorMessage("restToken is null")
                            return
                        }
                        resetToken = t!!.users!!.reset!!.resetToken
                        val properties = Hashtable<String, Any?>().apply {
                            put("state", 0)
                            put("info", "")
                        }
                        // Posts a passing result first, then opens the set-password step and makes
                        // sure the password listener exists.
                        RxBus.post(VerifyCodeCheckResult(true))
                        start(view.context, Action.FORGOT_PASSWORD)
                        subscribeResetPassword()
                    }

                    override fun onErrorMessage(msg: String) {
                    }

                    override fun onBusinessError(
                        code: Int,
                        msg: String,
                        data: UserWrapper<ResetResult>?
                    ) {
                        val properties = Hashtable<String, Any>().apply {
                            put("state", code)
                            put("info", msg)
                        }
                        // A business failure is reported as typed api event 4 with the server code
                        // and message. Then it is posted as a failed VerifyCodeCheckResult
                        // carrying the same code and message.
                        StatAddEventUtil.reportTypedEvent(1, view, properties, 4, "api")
                        RxBus.post(VerifyCodeCheckResult(false, code, msg))
                    }
                })
        }
    }

    private var resetSubscribed = false
    @SuppressLint("CheckResult")
    private fun subscribeResetPassword() {
        // Keeps one password listener even if several codes verify.
        if (resetSubscribed) return
        resetSubscribed = true
        // Unlike the code listener, this one's lifetime follows bindLifecycleIfProvider on the
        // view.
        RxBus.ofType(SetPasswordEvent::class.java)
            .bindLifecycleIfProvider(view)
            .filter { it.action == Action.FORGOT_PASSWORD }
            .flatMap {
                val map: HashMap<String, Any?> = HashMap<String, Any?>().apply {
                    // Uses the token from the latest successful code check.
                    put("resetToken", resetToken!!)
                    put("password", it.password)
                }
                BaseRetrofit.getGQInstance().create(LoginApi::class.java)
                    .resetPassword(getResetPasswordMutation(map))
                    .onErrorReturn { failedResponse(it) }
            }
            .subscribe(object : NetObserver<UserWrapper<ResetPasswordWrapper>>() {
                override fun onSuccess(t: UserWrapper<ResetPasswordWrapper>?) {
                    // A success without a user profile stops here, with nothing reported or
                    // posted.
                    val data = t?.users?.resetPassword?.userProfileDTO ?: return
                    reportResult()
                    val properties = Hashtable<String, Any?>().apply {
                        put("state", 0)
                        put("info", "")
                    }
                    RxBus.post(ResetPasswordEvent(data))
                    // Runs after the profile is posted, and closes the screens above LoginActivity
                    // while keeping LoginActivity itself.
                    ActivityUtils.finishToActivity(LoginActivity::class.java, false)
                }

                override fun onErrorMessage(msg: String) {
                }

                override fun onBusinessError(
                    code: Int,
                    msg: String,
                    data: UserWrapper<ResetPasswordWrapper>?
                ) {
                    val properties = Hashtable<String, Any?>().apply {
                        put("state", code)
                        put("info", msg)
                    }
                    // Posts the server code and message as PasswordSetFailedEvent, then reports
                    // them through reportResult.
                    RxBus.post(PasswordSetFailedEvent(code, msg))
                    reportResult(code, msg)
                }
            })
    }
}
