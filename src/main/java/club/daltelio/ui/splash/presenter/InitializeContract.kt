/*
 * MVP contract for start-up: the view type adds no members, and the presenter's only call,
 * initialize, receives the activity.
 */
package club.daltelio.ui.splash.presenter

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.IBaseMVPView

interface InitializeContract {

    interface View : IBaseMVPView<Presenter> {

    }

    interface Presenter : IPresenter<View> {
        fun initialize(activity: BaseActivity)
    }
}
