/*
 * Defines the sign-up screen's contract: the presenter sends sign-up, account-check and
 * country-config requests, and the view shows the results. The view also reports whether its phone
 * page is shown, and the presenter reads that to choose the login type and the stats label.
 */
package club.daltelio.ui.login.signup

import android.os.Bundle

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.login.ShowPhoneEmail
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.LoginData
import club.daltelio.ui.login.model.SignUpParams

interface SignUpContract {

    interface View : IBaseMVPView<Presenter>, ShowPhoneEmail {
        fun showLoginResult(data: LoginData)
        fun showAccountExists(account: String)
        fun showNextStep()
        fun showCodeInput(account: String)
        fun showCountries(countries: List<Country>)
        fun showErrorMessage(message: String)
    }

    interface Presenter : IPresenter<View> {
        fun signUp(params: SignUpParams)
        /**
         * All arguments default to null; in SignUpPresenter a non-null email selects an email
         * check, otherwise a phone check.
         */
        fun checkAccount(email: String? = null, phoneCode: String? = null, phoneNum: String? = null)
        fun getConfig()
    }
}
