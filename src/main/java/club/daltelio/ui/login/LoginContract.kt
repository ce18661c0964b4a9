/*
 * Declares the MVP pair for login. The view can switch pages and receives login callbacks, while
 * the presenter exposes per-country phone and email switches for login and sign-up as Observables.
 */
package club.daltelio.ui.login

import android.os.Bundle
import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.login.helper.LoginCallback
import io.reactivex.Observable

interface LoginContract {
    interface View : IBaseMVPView<Presenter>, LoginCallback {
        fun showPage(type: PageType, bundle: Bundle?)
    }

    interface Presenter : IPresenter<View> {
        fun phoneLoginEnabled(): Observable<Boolean>
        fun phoneSignupEnabled(): Observable<Boolean>
        fun emailLoginEnabled(): Observable<Boolean>
        fun emailSignupEnabled(): Observable<Boolean>
    }
}
