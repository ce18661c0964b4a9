/*
 * Typed MVP View and Presenter pair; neither declares members beyond its base interface.
 */
package club.daltelio.ui.debug.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface DebugPannelContract {
    interface View : IBaseMVPView<Presenter>

    interface Presenter : IPresenter<View>
}
