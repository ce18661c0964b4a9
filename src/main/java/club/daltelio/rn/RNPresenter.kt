/*
 * Presenter for RNContract.View that adds nothing to BasePresenter.
 */
package club.daltelio.rn

import club.daltelio.baselibrary.presenter.BasePresenter

class RNPresenter(view : RNContract.View) : BasePresenter<RNContract.View>(view), RNContract.Presenter
