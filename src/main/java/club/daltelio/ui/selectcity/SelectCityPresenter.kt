/*
 * Loads locations for SelectCityActivity by creating a fresh SelectCityDataService on every
 * loadLocations call and passing it the country id together with the attached view.
 */
package club.daltelio.ui.selectcity

import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.selectcity.dataservice.SelectCityDataService

class SelectCityPresenter(view: SelectCityContract.View) : BasePresenter<SelectCityContract.View>(view), SelectCityContract.Presenter {
    private fun createDataService(): SelectCityDataService {
        return SelectCityDataService()
    }

    override fun loadLocations(countryId: Int) {
        val dataService: SelectCityDataService = createDataService()
        dataService.loadCities(countryId, view)
    }
}
