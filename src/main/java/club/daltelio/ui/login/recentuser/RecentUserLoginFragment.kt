/*
 * Shows a recently signed-in user, read from the "user_info" argument, as an avatar and a masked
 * account, and starts that user's login on tap. initData sets the lateinit userInfo, which
 * initView, the account getters and the click handlers all read. Phone and email logins open the
 * password screen and then call the presenter's subscribe methods. Facebook and Google logins, and
 * the switch button, go through the hosting LoginActivity.
 */
package club.daltelio.ui.login.recentuser

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.fresco.FrescoUtils
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginBottomLayout
import club.daltelio.ui.login.LoginType
import club.daltelio.ui.login.PageType
import club.daltelio.ui.login.inputpassword.startInputPasswordActivity
import club.daltelio.ui.login.login.LoginContract
import club.daltelio.ui.login.login.LoginPresenter
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.verify.Method

@PageId(41)
class RecentUserLoginFragment : BaseMVPFragment<LoginContract.Presenter>(), LoginContract.View {



    /**
     * Picks which field getAccount returns. It is true until initData sets it from the login type,
     * and the phone fallback in onLoginClick forces it to true.
     */
    private var phoneMode = true
    lateinit var userInfo: LoginData

    override fun setPhonePageShown(phoneMode: Boolean) {

    }

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter(this, true)
    }

    override fun setEmailPageShown(emailAccount: Boolean) {

    }

    override fun isPhonePageShown(): Boolean {
        return phoneMode
    }

    fun setPhoneMode(phoneMode: Boolean) {
        this.phoneMode = phoneMode
    }

    override fun getAccount(): String {
        // Chooses phoneNum or loginEmail by phoneMode rather than by loginType, and turns a null
        // field into an empty string.
        return (if (isPhonePageShown()) userInfo.phoneNum else userInfo.loginEmail) ?: ""
    }

    override fun getCallingCode(): String {
        // The !! throws NullPointerException when the stored user has no area code.
        return userInfo.phoneAreaCode!!
    }

    override fun initData() {
        super.initData()
        // Returns early when the argument is absent, leaving userInfo unassigned, while initView
        // needs it set.
        val userInfo = arguments?.getParcelable<LoginData?>("user_info") ?: return
        this.userInfo = userInfo
        // The phone mode is set here from the stored login type, and by a phone login chosen for a
        // user without one; the page-shown setters leave it unchanged.
        setPhoneMode(LoginType.PHONE == this.userInfo.loginType)
    }

    override fun getLayoutResId() = R.layout.fragment_recent_user_login

    override fun initView() {
        super.initView()

        userInfo.apply {
            // The avatar loads as a circle only for a non-empty headIcon; otherwise the layout's
            // own image stays.
            if (!TextUtils.isEmpty(headIcon)) {
                FrescoUtils.getInstance().newBuilder()
                        .setView(requireView().findViewById<FrescoImageView>(R.id.iv_avatar))
                        .setUri(headIcon).setCircle(true).display()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_account)!!.apply {
            text = getMaskedAccount()
        }

        requireView().findViewById<TextView>(R.id.tv_login)!!.setOnClickListener {
            onLoginClick(userInfo, this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_switch)!!.setOnClickListener {
            onSwitchClick(this, it)
        }

        // Changing mode on the bottom layout only reports a click event here.
        requireView().findViewById<LoginBottomLayout>(R.id.bottom_layout)!!.setModeChangedListener {
            StatAddEventUtil.reportClick(6, this, null, 3)
        }
    }

    fun initListeners() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onLoginClick(userInfo: LoginData, loginFragment: RecentUserLoginFragment, view: View) {
        // The when both starts the login and yields the value reported under key "b"; the fallback
        // branch reports an empty string.
        StatAddEventUtil.reportClick(7, this, singletonParams("b", when (userInfo.loginType) {
                    LoginType.PHONE -> {
                        loginFragment.loginWithPhone(userInfo)
                        "phone"
                    }
                    LoginType.EMAIL -> {
                        loginFragment.loginWithEmail(userInfo)
                        "email"
                    }
                    LoginType.FACEBOOK -> {
                        loginFragment.loginWithFacebook()
                        "facebook"
                    }
                    LoginType.GOOGLE -> {
                        loginFragment.loginWithGoogle()
                        "google"
                    }
                    else -> {
                        // With no known login type, the first available identity wins, in this
                        // order: phone, email, Facebook uid, Google uid. Phone mode is set first
                        // so that getAccount returns phoneNum, and if no identity exists nothing
                        // starts.
                        if (userInfo.loginPhone?.isNotEmpty() == true) {
                            loginFragment.setPhoneMode(true)
                            loginFragment.loginWithPhone(userInfo)
                        } else if (userInfo.loginEmail?.isNotEmpty() == true) {
                            loginFragment.loginWithEmail(userInfo)
                        } else if (userInfo.facebookUid != null) {
                            loginFragment.loginWithFacebook()
                        } else if (userInfo.googleUid != null) {
                            loginFragment.loginWithGoogle()
                        }
                        ""
                    }
                }), 3)
    }

    private fun onSwitchClick(loginFragment: RecentUserLoginFragment, view: View) {
        // The cast needs the host to be a LoginActivity and throws ClassCastException otherwise;
        // the Facebook and Google helpers need the same.
        StatAddEventUtil.reportClick(5, this, null, 3)
        (loginFragment.activity as LoginActivity).showPage(PageType.LOGIN, null)
    }

    private fun getMaskedAccount(): String {
        val account = getDisplayAccount() ?: ""
        var maskedAccount = account

        // Accounts of three characters or fewer, and any with an unknown login type, are shown
        // as-is. For example, "+1 5551234567" (13 chars) masks to "+1 55***34567".
        if (account.length > 3) {
            when (userInfo.loginType) {
                LoginType.PHONE -> {
                    maskedAccount = account.maskMiddle()
                }
                LoginType.EMAIL -> {
                    maskedAccount = account.maskEmail()
                }
                LoginType.FACEBOOK, LoginType.GOOGLE -> {
                    // Follows getDisplayAccount: a shown e-mail gets maskEmail, and a bare uid
                    // gets maskMiddle.
                    maskedAccount = if (TextUtils.isEmpty(userInfo.loginEmail)) {
                        account.maskMiddle()
                    } else {
                        account.maskEmail()
                    }
                }
                else -> {
                }
            }
        }
        return maskedAccount
    }

    private fun getDisplayAccount(): String? {
        // Gives the raw text that getMaskedAccount masks; unknown types fall back to the nickname,
        // which stays unmasked.
        return when (userInfo.loginType) {
            // The string template prints "null" for a missing area code or number.
            LoginType.PHONE -> {
                "+${userInfo.phoneAreaCode} ${userInfo.phoneNum}"
            }
            LoginType.EMAIL -> {
                userInfo.loginEmail
            }
            LoginType.FACEBOOK -> {
                if (!TextUtils.isEmpty(userInfo.loginEmail)) {
                    userInfo.loginEmail
                } else {
                    userInfo.facebookUid
                }
            }
            LoginType.GOOGLE -> {
                if (!TextUtils.isEmpty(userInfo.loginEmail)) {
                    userInfo.loginEmail
                } else {
                    userInfo.googleUid
                }
            }
            else -> {
                userInfo.nickname
            }
        }
    }

    private fun loginWithGoogle() {
        val loginFragment = activity
        (loginFragment as LoginActivity).onGoogleLoginClick(1)
    }

    private fun loginWithFacebook() {
        val loginFragment = activity
        (loginFragment as LoginActivity).onFacebookLoginClick(1)
    }

    private fun loginWithEmail(loginData: LoginData) {
        val verifyingType = Method.EMAIL
        // Passes the e-mail with a null calling code and number; unlike the phone path, no
        // verify-code subscription follows.
        startInputPasswordActivity(context,
                verifyingType,
                true,
                null,
                null,
                loginData.loginEmail)
        presenter.subscribePasswordInput()
        presenter.subscribeResetPassword()
    }

    private fun loginWithPhone(loginData: LoginData) {
        val verifyingType = Method.PHONE
        // Sends phoneNum, even when the fallback branch chose this path by checking loginPhone.
        startInputPasswordActivity(context,
                verifyingType,
                true,
                loginData.phoneAreaCode,
                loginData.phoneNum)
        presenter.subscribeVerifyCode()
        presenter.subscribePasswordInput()
        presenter.subscribeResetPassword()
    }

    // Masks the local part of an e-mail address, keeping the domain visible.
    private fun String.maskEmail(): String {
        val end = indexOf("@")
        return if (end > 3) {
            substring(0, end).maskMiddle() + substring(end)
        } else {
            get(0) + "*".repeat(end - 1) + substring(end)
        }
    }

    // Replaces the characters around the middle of the string with "***".
    private fun String.maskMiddle(): String {
        // Drops exactly three characters, at indices length/2-1 through length/2+1, so the output
        // is as long as the input; for example "abcd" gives "a***". Below length three the right
        // substring starts past the end.
        val left = substring(0, length / 2 - 1)
        val right = substring(length / 2 + 2, length)
        return "$left***$right"
    }
}
