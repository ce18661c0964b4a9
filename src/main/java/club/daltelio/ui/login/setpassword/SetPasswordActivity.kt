/*
 * Screen where the user types a password and taps continue. The continue button is enabled only
 * while the input is non-blank. Each tap hands the text to the presenter, which validates it and
 * posts it onward. The presenter then drives this view back through the loading, title, error and
 * button callbacks.
 */
package club.daltelio.ui.login.setpassword

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText

import club.daltelio.R
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.widget.CustomTitleLinearLayout

import com.jakewharton.rxbinding2.widget.RxTextView

import kotlinx.android.synthetic.main.activity_set_password.*

@PageId(102)
class SetPasswordActivity: BaseMVPActivity<SetPasswordContract.Presenter>(), SetPasswordContract.View {

    // Passes the launch intent to the presenter so that its action is set before the first
    // continue tap reads it.
    override fun handleRouterIntent() {
        super.handleRouterIntent()
        presenter.handleIntent(intent)
    }

    override fun showLoadingState() {
        super.showLoadingState()
        progress_bar.visibility = View.VISIBLE
    }

    @SuppressLint("CheckResult")
    override fun onPostInit() {
        super.onPostInit()
        input_view.findViewById<EditText>(R.id.edit_text)!!.requestFocus()
        // Each edit re-checks the text, so input of only whitespace, such as three spaces, leaves
        // continue disabled; stream errors are ignored.
        RxTextView.textChanges(input_view.findViewById<EditText>(R.id.edit_text)!!)
                .map { it.isNotBlank() }
                .subscribe({
                    btn_continue.isEnabled = it
                }, {})
        title_layout.listener = object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        }
        // Password rules are checked in the presenter, not here.
        btn_continue.setOnClickListener {
            presenter.onPasswordInput(input_view.inputText)
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        progress_bar.visibility = View.GONE
    }

    override fun setContinueEnabled(enabled: Boolean) {
        btn_continue.isEnabled = enabled
    }

    override fun setTitleRes(titleRes: Int) {
        title_layout.setTitleCenter(getString(titleRes))
    }

    override fun showError(error: String) {
        input_view.error = error
    }

    override fun createPresenter(): SetPasswordContract.Presenter = SetPasswordPresenter(this)

    override fun getLayoutResId() = R.layout.activity_set_password
}
