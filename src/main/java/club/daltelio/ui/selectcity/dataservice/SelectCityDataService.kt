/*
 * Fetches the state and city list for a country and hands it to the select-city view. loadCities
 * shows the loading state, builds a cached request through RetrofitWrapper, and subscribes to it.
 * The cache key combines the current country code with the country id. Each delivered reply goes
 * to onStateLoaded and an error goes to onLoadError. The Retrofit call from buildStateRequest is
 * passed only as the wrapper's source.
 */
package club.daltelio.ui.selectcity.dataservice

import androidx.collection.ArrayMap
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.model.StateResponse
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.io.File

class SelectCityDataService {

    // Cache key is scoped per country
    private fun getStateCityUrl(): String {
        // The country code is appended with no separator, and loadCities then adds a slash and the
        // country id.
        return "/state_city${CountryUtils.getCurrentCountryCode()}"
    }

    private fun buildStateRequest(countryId: Int): Observable<BaseResponse<StateResponse>> {
        val params = ArrayMap<String, Any>()
        params["country_id"] = countryId

        return BaseRetrofit.getRetrofit().create(ISelectCityDataService::class.java)
                .getStateOrCityList(params)
    }

    /**
     * showLoadingState runs before the request. Both the success and error paths end with hideLoadingState.
     */
    fun loadCities(countryId: Int, view: SelectCityContract.View) {
        view.showLoadingState()
        // The TypeToken carries the full generic type BaseResponse<StateResponse>, which a plain
        // class object cannot express because of type erasure.
        RetrofitWrapper.Builder<BaseResponse<StateResponse>>()
                .setCacheKey("${getStateCityUrl()}/$countryId")
                .setType(object : TypeToken<BaseResponse<StateResponse>>() {}.type)
                .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
                .setSource(buildStateRequest(countryId))
                .setContext(BaseApplication.instance)
                .setDiskDir(File(BaseApplication.instance.cacheDir, "http_response"))
                .build()
                .subscribe({ reply ->
                    onStateLoaded(view, reply)
                }, { e ->
                    onLoadError(view, e)
                })
    }

    private fun onStateLoaded(view: SelectCityContract.View, reply: Reply<*>) {
        // Loading is hidden before the data is handed over, in the same way as on the error path.
        view.hideLoadingState()
        // Assumes the reply holds a BaseResponse whose body is a StateResponse; any other shape
        // throws ClassCastException.
        val response = (reply.data as BaseResponse<*>).body as StateResponse
        view.onStatesLoaded(response)
    }

    private fun onLoadError(view: SelectCityContract.View, e: Throwable) {
        // The failure is logged under select_request and loading is hidden; the view receives no
        // data and no error callback.
        ActionLog.log("select_request", e.message)
        view.hideLoadingState()
    }
}
