package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.DebugPannelContract

/**
 * Description: DebugPannel's Presenter [BasePresenter] [DebugPannelContract.Presenter]
 *
 */
class DebugPannelPresenter(view: DebugPannelContract.View) : BasePresenter<DebugPannelContract.View>(view), DebugPannelContract.Presenter
