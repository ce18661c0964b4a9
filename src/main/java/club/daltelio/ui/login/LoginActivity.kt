/*
 * Hosts the login flow: router parameters or the JSON saved by the last successful login decide
 * whether the index page or the recent-login page opens first. Page switching goes through
 * LoginFragmentManager, and the title is kept in step with each page. Google and Facebook helpers
 * are created in initView and driven by the click handlers and onActivityResult. A successful
 * login saves the login data, syncs gender cookies and stores the avatar, then finishes with
 * RESULT_OK and an optional redirect URL. initView relies on handleRouterIntent having set
 * loginType first, and the loading dialog is created once, reused, and dismissed in onDestroy.
 */
package club.daltelio.ui.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.IllegalVerify
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.gson
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.accountnew.model.UserInfo
import club.daltelio.ui.login.helper.FacebookLogin
import club.daltelio.ui.login.helper.GoogleLogin
import club.daltelio.ui.login.model.LoginData
import club.daltelio.utils.UserUtils
import club.daltelio.widget.CustomTitleLinearLayout

import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.reflect.TypeToken
import com.yy.android.lib.net.YYNet

import kotlin.jvm.JvmField

@Router("/login")
class LoginActivity : BaseMVPActivity<LoginContract.Presenter>(), LoginContract.View {

    /**
     * Name of the LoginType to preselect, bound from key login_type by LoginActivity$$Router;
     * handleRouterIntent turns it into loginType.
     */
    @RouterParam
    @JvmField
    var loginTypeName: String? = null

    @RouterParam
    @JvmField
    var accountAvatar = ""

    /**
     * Bound from account_name; with a parsed loginType it overrides the stored login data.
     */
    @RouterParam
    @JvmField
    var accountName = ""

    @RouterParam
    @JvmField
    var phoneCode = ""

    /**
     * Bound from redirect; when non-empty, finishWithRedirect returns it as redirect_url, prefixed
     * with the app base URL if it starts with a slash.
     */
    @RouterParam
    @JvmField
    var redirect = ""

    companion object {
        /**
         * Queues applyBottomMargin with post, so the view's window position and height are read
         * when the queued task runs rather than during this call.
         */
        fun postBottomMargin(v: View, dpValue: Float) {
            v.post {
                applyBottomMargin(v, dpValue)
            }
        }

        /**
         * Sets the view's top margin to the gap between its bottom edge and the screen bottom,
         * less dpValue. Example: screen height 2000 px, view top at y 1500, height 100 px, dpValue
         * worth 48 px gives 2000 - 1500 - 100 - 48 = 352 px. Only RelativeLayout and
         * ConstraintLayout params get the margin; other params are reassigned unchanged.
         */
        private fun applyBottomMargin(v: View, dpValue: Float) {
            val pos = IntArray(2)
            v.getLocationInWindow(pos)
            val dpValuePx = ScreenUtils.dp2px(FFApplication.instance, dpValue)
            val bottomMargin = ScreenUtils.getScreenHeight() - pos[1] - v.height - dpValuePx
            v.layoutParams?.also {
                if (it is RelativeLayout.LayoutParams) {
                    it.setMargins(0, bottomMargin, 0, 0)
                }
                if (it is ConstraintLayout.LayoutParams) {
                    it.setMargins(0, bottomMargin, 0, 0)
                }
                // Reassigning the params requests a new layout so the margin takes effect.
                v.layoutParams = it
            }
            // The view is made visible only after the margin step, even when its params are null.
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Parsed in handleRouterIntent; initView reads it to choose between router data and stored
     * data.
     */
    private var loginType: LoginType? = null
    private var fragmentManager: LoginFragmentManager? = null
    /**
     * These helpers and fragmentManager are created in initView; the click and result handlers use
     * safe calls, so before then they do nothing.
     */
    private var googleLogin: GoogleLogin? = null
    private var facebookLogin: FacebookLogin? = null
    private var progressDialog: ProgressDialog? = null

    override fun createPresenter(): LoginContract.Presenter {
        return LoginPresenter(this)
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
    }

    /**
     * Reports the current fragment's pageId, or 0 when there is no fragment manager or no current
     * fragment; getTraceInfo copies this value.
     */
    override fun getPageId(): Int {
        return (fragmentManager?.getCurrentFragment() as BaseMVPFragment<*>?)?.pageId ?: 0
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
        // An empty or null name gives a null loginType, which sends initView down the stored-data
        // path.
        loginType = if (TextUtils.isEmpty(loginTypeName)) null else LoginType.fromName(loginTypeName!!)
        // 垂直安全验证初始化
        IllegalVerify.init(this)
    }

    override fun showLoadingState() {
        super.showLoadingState()

        // The dialog is created once, indeterminate and not cancelable, and reused on later shows.
        // hideLoadingState hides it and onDestroy dismisses it.
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(this, "", "", true, false)
        } else {
            progressDialog?.show()
        }
    }

    override fun initView() {
        super.initView()

        googleLogin = GoogleLogin(this)
        facebookLogin = FacebookLogin(this)
        fragmentManager = LoginFragmentManager(this)

        findViewById<CustomTitleLinearLayout>(R.id.title_layout)!!
            .setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
                override fun onBackClick() {
                    goBack()
                }
            })

        var loginData: LoginData? = null
        // Router data is used only when both a login type and an account name were passed; the
        // name goes into loginPhone for PHONE and into loginEmail for every other type.
        if (loginType != null && accountName.isNotEmpty()) {
            if (loginType != LoginType.PHONE) {
                loginData = LoginData(
                    headIcon = accountAvatar,
                    loginEmail = accountName,
                    phoneAreaCode = phoneCode,
                    loginPhone = "",
                    loginType = loginType
                )
            } else {
                loginData = LoginData(
                    headIcon = accountAvatar,
                    loginEmail = "",
                    phoneAreaCode = phoneCode,
                    loginPhone = accountName,
                    loginType = loginType
                )
            }

        } else {
            // Restores the JSON that onLoginSuccess saved after the previous login.
            val info = PreferenceStorageUtils.getInstance().userInfo
            if (!TextUtils.isEmpty(info)) {
                // A parse failure is reported through the network config's proxy and leaves
                // loginData null; isLoginDataIncomplete(null) is false, so that case ends on the
                // index page.
                loginData = try {
                    gson.fromJson<LoginData>(info!!, object : TypeToken<LoginData>() {}.type)
                } catch (ex: Exception) {
                    YYNet.instance.getConfig().getExtProxy()?.report("JsonUtils", ex.message)
                    YYNet.instance.getConfig().getExtProxy()?.onError(ex)
                    null
                }

                // 兼容历史数据，设置loginData
                if (isLoginDataIncomplete(loginData)) {
                    val oldUserInfo = try {
                        gson.fromJson<UserInfo>(info!!, object : TypeToken<UserInfo>() {}.type)
                    } catch (ex: Exception) {
                        YYNet.instance.getConfig().getExtProxy()?.report("JsonUtils", ex.message)
                        YYNet.instance.getConfig().getExtProxy()?.onError(ex)
                        null
                    }

                    // Rebuilds LoginData from the older UserInfo shape; the phone is callingCode
                    // followed by userPhone, e.g. 86 and 1234 give 861234.
                    loginData = LoginData(
                        loginType = oldUserInfo?.loginType,
                        headIcon = oldUserInfo?.avatar,
                        showAccount = oldUserInfo?.showAccount,
                        loginEmail = oldUserInfo?.userEmail,
                        facebookUid = oldUserInfo?.facebookUid,
                        googleUid = oldUserInfo?.googleUid,
                        loginPhone = "${oldUserInfo?.callingCode}${oldUserInfo?.userPhone}",
                        phoneAreaCode = oldUserInfo?.callingCode
                    )
                }

            }
        }
        // Without a login type the index page opens; with one, the recent-login page receives the
        // data as a Parcelable under user_info.
        if (loginData?.loginType == null) {
            showPage(PageType.INDEX, null)
        } else {
            val args = Bundle()
            args.putParcelable("user_info", loginData)
            showPage(PageType.RECENT_LOGIN, args)
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()

        progressDialog?.hide()
    }

    /**
     * 如果历史用户私有属性中没有LoginData可用数据，则loginData为空，要兼容历史用户登录过的数据。
     */
    private fun isLoginDataIncomplete(loginData: LoginData?): Boolean {
        // Example: type EMAIL with a null loginEmail gives true; type PHONE with a phone set, or a
        // null loginData, gives false.
        return (loginData?.loginType == LoginType.EMAIL && loginData.loginEmail == null) ||
            (loginData?.loginType == LoginType.PHONE && loginData.loginPhone == null)
    }

    override fun onLoginSuccess(loginData: LoginData) {
        // This JSON is what initView restores next time to offer the recent-login page.
        PreferenceStorageUtils.getInstance().userInfo = JsonUtils.toJson(loginData)

        // The account key for the avatar is the email when present, otherwise the phone.
        val account: String? = if (loginData.loginEmail != null) {
            loginData.loginEmail
        } else {
            loginData.loginPhone
        }
        val userSex = loginData.sex
        // Gender cookies are resynced and flushed only when the returned sex differs from the
        // locally stored gender.
        if (userSex != UserUtils.getGender()) {
            PreferenceStorageUtils.getInstance().selectGender = userSex
            CookieHelper.syncGender()
            CookieHelper.flushCookies()
        }

        // The avatar is stored per account only when both account and avatar are present.
        if (account != null && !TextUtils.isEmpty(loginData.headIcon)) {
            PreferenceStorageUtils.getInstance().addUserAvatar(account, loginData.headIcon)
        }

        finishWithRedirect()
    }

    fun getCurrentPageId(): Int? {
        // Reads the previous fragment, not the current one; null when it is missing or not a
        // BaseFragment.
        return (fragmentManager?.getPreviousFragment() as? BaseFragment)?.pageId
    }

    override fun getTraceInfo(): TraceInfo? {
        val traceInfo = super.getTraceInfo()
        // Replaces the base trace's page id with the current fragment's page id from getPageId.
        traceInfo?.pageId = pageId
        return traceInfo
    }

    override fun onCancel() {

    }

    private fun finishWithRedirect() {
        val result = Intent()
        // An empty redirect still finishes with RESULT_OK, just without redirect_url.
        if (redirect.isNotEmpty()) {
            var redirectUrl = redirect
            if (redirect.startsWith("/")) {
                // Drops the last character of appUrl so a base ending in a slash joins a
                // leading-slash path with a single slash: base "a/" and "/b" give "a/b".
                redirectUrl = "${NetUtils.appUrl.substring(0, NetUtils.appUrl.length - 1)}$redirect"
            }
            result.putExtra("redirect_url", redirectUrl)
        }
        setResult(RESULT_OK, result)
        finish()
    }

    override fun showPage(pageType: PageType, args: Bundle?) {
        fragmentManager?.showPage(pageType, args)

        // SIGN_UP and the two login pages get their own titles; every other page, such as INDEX,
        // gets the combined login and sign-up title.
        val index = when (pageType) {
            PageType.SIGN_UP -> R.string.sign_up
            PageType.LOGIN,
            PageType.RECENT_LOGIN -> R.string.login_title
            else -> R.string.account_login_sign_up
        }
        findViewById<CustomTitleLinearLayout>(R.id.title_layout)!!.setTitleCenter(getString(index))
    }

    override fun finish() {
        super.finish()
        // Runs on every finish, including redirects and back navigation, so each exit slides to
        // the bottom.
        overridePendingTransition(R.anim.base_slide_no_change, R.anim.base_slide_to_bottom)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun onLoginError(message: String) {
        // An empty message shows no toast.
        if (message.isNotEmpty()) {
            ToastUtils.showText(message)
        }
    }

    private fun goBack() {
        KeyboardUtils.hideSoftInput(this)
        // With a null fragment manager this is null rather than false, so nothing happens; the
        // activity finishes with RESULT_OK only when popFragment reports nothing to pop.
        if (fragmentManager?.popFragment() == false) {
            setResult(RESULT_OK)
            finish()
        }
    }

    fun onFacebookLoginClick(type: Int) {
        StatAddEventUtil.reportTypedEvent(1, this, null, 4, "click")
        facebookLogin?.startLogin(type)
    }

    fun onGoogleLoginClick(type: Int) {
        StatAddEventUtil.reportTypedEvent(2, this, null, 4, "click")
        googleLogin?.startLogin(type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are handled only by the superclass.
        when (requestCode) {
            // Google sign-in result
            99 -> {
                googleLogin?.handleSignInResult(data)
            }
            // finish once an Authorization cookie is present
            19 -> {
                if (CookieHelper.getCookie2("Authorization").isNullOrEmpty().not()) {
                    finishWithRedirect()
                }
            }
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is removed while the activity
        // still exists.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    fun getTitleLayout(): CustomTitleLinearLayout {
        // Throws if the layout has no title_layout view, since the lookup is forced non-null.
        return findViewById(R.id.title_layout)!!
    }
}
