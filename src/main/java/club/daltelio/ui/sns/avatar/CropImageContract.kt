/*
 * Pairs the crop screen's view and presenter types; neither adds methods to its base interface.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface CropImageContract {
    interface View : IBaseMVPView<Presenter>
    interface Presenter : IPresenter<View>
}
