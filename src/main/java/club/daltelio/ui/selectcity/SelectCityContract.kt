/*
 * Defines how SelectCityActivity and its presenter talk: the view requests locations for a country
 * id and receives loaded states and item selections.
 */
package club.daltelio.ui.selectcity

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.selectcity.model.StateResponse

interface SelectCityContract {
    interface View: IBaseMVPView<Presenter> {
        fun onStatesLoaded(stateResponse: StateResponse)
        fun onItemSelected(item: String)
    }
    interface Presenter: IPresenter<View> {
        fun loadLocations(countryId: Int)
    }
}
