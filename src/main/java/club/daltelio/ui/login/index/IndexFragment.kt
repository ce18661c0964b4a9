/*
 * Shows the login entry screen with Facebook, Google, log-in and sign-up choices, and hands each
 * choice to the host activity. initView wires the taps. The two third-party buttons call
 * LoginActivity directly. Log-in and sign-up report a click event and ask the host to show another
 * page. Loading state and the title bar also go through the host, so the fragment keeps no state
 * beyond its views.
 */
package club.daltelio.ui.login.index

import android.widget.LinearLayout

import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.LayoutUtils
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.ui.login.LoginActivity
import club.daltelio.ui.login.LoginContract
import club.daltelio.ui.login.PageType

import kotlinx.android.synthetic.main.fragment_login_index.*

@PageId(41)
class IndexFragment : BaseMVPFragment<IndexContract.Presenter>(), IndexContract.View {

    // Forwards the loading state to the host activity; a host that is not a LoginContract.View is
    // silently skipped.
    override fun showLoadingState() {
        super.showLoadingState()
        (activity as? LoginContract.View)?.showLoadingState()
    }

    // Clears this fragment's loading state first and then the host's, in the same order as
    // showLoadingState.
    override fun hideLoadingState() {
        super.hideLoadingState()
        (activity as? LoginContract.View)?.hideLoadingState()
    }

    override fun createPresenter(): IndexContract.Presenter = IndexPresenter(this)

    // This is a hard cast, unlike the other host calls, so the fragment must live in LoginActivity
    // or showing the page throws ClassCastException.
    override fun onPageShown() {
        super.onPageShown()
        (activity as LoginActivity).getTitleLayout().apply {
            setTitleCenter(getString(R.string.account_login_sign_up))
            txtTitleLeft.text = getString(R.string.fa_icon_close)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_login_index
    }

    override fun initView() {
        super.initView()

        login_index_tv_facebook.setOnClickListener { onFacebookClick() }
        login_index_tv_google.setOnClickListener { onGoogleClick() }
        login_index_tv_login.setOnClickListener { onLoginClick() }
        login_index_tv_sign_up.setOnClickListener { onSignUpClick() }

        // 对齐 facebook 和 google 图标
        ic_facebook.post { alignGoogleIcon() }
    }

    // Runs from a post queued in initView, so the widths and left offsets it reads come from a
    // finished layout. The null check covers the view being gone by then.
    private fun alignGoogleIcon() {
        if (ic_google == null) return
        ic_google.layoutParams = (ic_google.layoutParams as LinearLayout.LayoutParams).apply {
            if (LayoutUtils.isRtl()) {
                // right to left 语言, 使用 margins 参数让图标居中
                val totalWidth = login_index_tv_facebook.width
                val googleWidth = facebook_container.width
                // A 300 px wide Facebook button and a 100 px facebook_container give a start
                // margin of (300 - 100) / 2 = 100.
                marginStart = (totalWidth - googleWidth) / 2
            } else {
                // left to right, 以 facebook 图标的左边为对齐参考点
                marginStart = facebook_container.left
            }
        }
    }

    private fun onFacebookClick() {
        loginWithFacebook(1)
    }

    private fun onGoogleClick() {
        loginWithGoogle(1)
    }

    private fun onLoginClick() {
        StatAddEventUtil.reportClick(2, this, null, 2)
        navigateToLogin()
    }

    private fun onSignUpClick() {
        StatAddEventUtil.reportClick(1, this, null, 2)
        navigateToSignUp()
    }

    // If the host is not a LoginContract.View, the tap does nothing beyond the click report.
    private fun navigateToLogin() {
        StatAddEventUtil.reportClick(2, this, null, 2)
        (activity as? LoginContract.View)?.showPage(PageType.LOGIN, null)
    }

    private fun navigateToSignUp() {
        StatAddEventUtil.reportClick(1, this, null, 2)
        (activity as? LoginContract.View)?.showPage(PageType.SIGN_UP, null)
    }

    // fromType goes to LoginActivity unchanged, and any other host ignores the tap.
    private fun loginWithFacebook(fromType: Int) {
        (activity as? LoginActivity)?.onFacebookLoginClick(fromType)
    }

    private fun loginWithGoogle(fromType: Int) {
        (activity as? LoginActivity)?.onGoogleLoginClick(fromType)
    }
}
