/*
 * Declares the empty view and presenter pair that wires the login index screen together.
 */
package club.daltelio.ui.login.index

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView

interface IndexContract {

    interface View : IBaseMVPView<Presenter>

    interface Presenter : IPresenter<View>
}
