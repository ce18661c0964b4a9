/*
 * Groups a Presenter and View that reference each other through generic base interfaces.
 */
package club.daltelio.rn

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface RNContract {
    interface Presenter : IPresenter<View>

    interface View : IBaseMVPView<Presenter>
}
