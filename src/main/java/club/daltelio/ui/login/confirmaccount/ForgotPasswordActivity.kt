/*
 * Shows the confirm-account screen of password recovery and forwards its taps to the presenter.
 * The presenter reads the launch intent and fills the title and detail text through
 * showConfirmText. The send-code button opens verification and the support link opens the
 * presenter's URL, and each tap reports a click statistic.
 */
package club.daltelio.ui.login.confirmaccount

import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.ui.login.verify.Method
import club.daltelio.widget.CustomTitleLinearLayout

@PageId(46)
class ForgotPasswordActivity : BaseMVPActivity<ForgotPasswordContract.Presenter>(), ForgotPasswordContract.View {

    override fun handleRouterIntent() {
        super.handleRouterIntent()
        // Sets the method that getCurrentMethod returns. The send-code click reads that lateinit
        // value, so parsing has to have happened before any tap.
        presenter.parseIntent(intent)
    }

    override fun onPostInit() {
        super.onPostInit()
        findViewById<TextView>(R.id.tv_send_code)!!.setOnClickListener {
            presenter.openVerify()
            val method = if (presenter.getCurrentMethod() == Method.EMAIL) "email" else "phone"
            // Click 1 records the channel used, email or phone, as parameter b.
            StatAddEventUtil.reportClick(1, this, singletonParams("b", method), 1)
        }
        findViewById<CustomTitleLinearLayout>(R.id.title_layout)!!.setListener(object :
            CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                // Runs the base back handling first, then closes only this screen.
                this@ForgotPasswordActivity.finish()
            }
        })
        findViewById<TextView>(R.id.tv_support)!!.setOnClickListener {
            // This may still be the default URL if the config request has not answered yet.
            RouterManager.openUrl(this, presenter.getSupportUrl())
            StatAddEventUtil.reportClick(1, this, null, 2)
        }
    }

    override fun showConfirmText(titleRes: Int, please: String) {
        findViewById<TextView>(R.id.tv_title)!!.setText(titleRes)
        findViewById<TextView>(R.id.tv_please)!!.text = please
    }

    override fun createPresenter(): ForgotPasswordContract.Presenter = ForgotPasswordPresenter(this)

    override fun getLayoutResId(): Int = R.layout.activity_forgot_password

}
