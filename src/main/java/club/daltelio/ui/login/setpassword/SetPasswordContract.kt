/*
 * Contract between the password screen and its presenter: the view reports the typed input and the
 * launch intent, and the presenter answers by setting the title, the errors and the button state.
 */
package club.daltelio.ui.login.setpassword

import android.content.Intent

import androidx.annotation.StringRes

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface SetPasswordContract {
    interface Presenter : IPresenter<View> {
        fun onPasswordInput(input: String)
        fun handleIntent(intent: Intent)
    }

    interface View : IBaseMVPView<Presenter> {
        fun setContinueEnabled(enabled: Boolean)
        fun showError(error: String)
        fun setTitleRes(@StringRes titleRes: Int)
    }
}
