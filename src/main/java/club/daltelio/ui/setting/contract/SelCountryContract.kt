/*
 * Ties the country screen to its presenter, which takes title clicks and dismisses its debug
 * dialog for a given BaseActivity.
 */
package club.daltelio.ui.setting.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseMVPView

interface SelCountryContract {
    interface View : IBaseMVPView<Presenter>
    interface Presenter : IPresenter<View> {
        fun dismissDebugDialog(activity: BaseActivity)
        fun onTitleClick()
    }
}
