package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.CookieShowContract

/**
 * CookieShow's Presenter [BasePresenter] [CookieShowContract.Presenter]
 *
 */
class CookieShowPresenter(view: CookieShowContract.View): BasePresenter<CookieShowContract.View>(view), CookieShowContract.Presenter
