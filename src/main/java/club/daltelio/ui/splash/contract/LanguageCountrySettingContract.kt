/*
 * Pairs the view and presenter interfaces of the language and country setting screen. The
 * presenter loads config and handles the next and back steps, and the view shows AB test data, a
 * selection dialog and ends loading.
 */
package club.daltelio.ui.splash.contract

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

/**
 * @param View - MVP的模板方法模式，定义统一view接口必要的方法
 * @param Presenter - MVP的模板方法模式，定义统一presenter接口必要的方法
 */
class LanguageCountrySettingContract {

    interface View : IBaseMVPView<Presenter> {
        fun showABTestData(data: ABTestData)

        fun showSelectDialog()

        fun hideLoading()
    }

    interface Presenter : IPresenter<View> {
        fun loadConfig()

        fun next()

        fun goBack()
    }
}
