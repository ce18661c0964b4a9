/*
 * Pairs a presenter that loads states or cities for a country id with a view that receives the
 * resulting StateResponse.
 */
package club.daltelio.ui.address.contract

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.selectcity.model.StateResponse

interface SelectAddressContract {
    interface Presenter : IPresenter<View> {
        fun getStateOrCityList(countryId: Int)
    }

    interface View : IBaseMVPView<Presenter> {
        fun showStates(states: StateResponse)
    }
}
