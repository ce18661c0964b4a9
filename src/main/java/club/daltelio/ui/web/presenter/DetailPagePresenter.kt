/*
 * Presenter for the detail page contract; its body adds nothing to BasePresenter.
 */
package club.daltelio.ui.web.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.web.contract.DetailPageContract

class DetailPagePresenter(view: DetailPageContract.View) : BasePresenter<DetailPageContract.View>(view), DetailPageContract.Presenter {


}
