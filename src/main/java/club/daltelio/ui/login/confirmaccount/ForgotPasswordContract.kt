/*
 * Pairs the confirm-account view with its presenter. The view only displays text, while the
 * presenter parses the launch intent, opens verification and supplies the current method and
 * support URL.
 */
package club.daltelio.ui.login.confirmaccount

import android.content.Intent
import androidx.annotation.StringRes
import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.login.verify.Method

interface ForgotPasswordContract {
    interface View : IBaseMVPView<Presenter> {
        fun showConfirmText(@StringRes title: Int, details: String)
    }

    interface Presenter : IPresenter<View> {
        fun parseIntent(intent: Intent)
        fun openVerify()
        fun getCurrentMethod(): Method
        fun getSupportUrl(): String
    }
}
