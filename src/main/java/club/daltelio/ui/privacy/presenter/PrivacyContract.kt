/*
 * Declares the view and presenter types linking PrivacyActivity to its presenter; neither adds
 * methods.
 */
package club.daltelio.ui.privacy.presenter

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface PrivacyContract {
    interface View: IBaseMVPView<Presenter>
    interface Presenter: IPresenter<View>
}
