package club.daltelio.ui.debug.presenter

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.debug.contract.OtherSettingContract

/**
 * OtherSetting's Presenter [BasePresenter] [OtherSettingContract.Presenter]
 *
 */
class OtherSettingPresenter(view: OtherSettingContract.View): BasePresenter<OtherSettingContract.View>(view), OtherSettingContract.Presenter
