/*
 * Supplies the login index presenter, adding nothing to BasePresenter's behaviour.
 */
package club.daltelio.ui.login.index

import club.daltelio.baselibrary.presenter.BasePresenter

class IndexPresenter(view: IndexContract.View) : BasePresenter<IndexContract.View>(view), IndexContract.Presenter
