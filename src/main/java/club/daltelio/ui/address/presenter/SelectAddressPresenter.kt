/*
 * Loads the states or cities of a country through a cached network request and passes the result
 * to the view. getStateOrCityList builds the remote observable, wraps it in a RetrofitWrapper with
 * a per-id cache key, a Gson type and a disk directory, and then subscribes. On success the view
 * stops loading and shows the states. On error it only stops loading.
 */
package club.daltelio.ui.address.presenter

import android.annotation.SuppressLint
import androidx.collection.ArrayMap
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.address.contract.SelectAddressContract
import club.daltelio.ui.selectcity.dataservice.ISelectCityDataService
import club.daltelio.ui.selectcity.model.StateResponse
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.io.File

class SelectAddressPresenter(view: SelectAddressContract.View) :
    BasePresenter<SelectAddressContract.View>(view),
    SelectAddressContract.Presenter {

    private fun getStateCityUrl(): String {
        // The base of the cache key depends only on the current country code; countryId is appended by the caller.
        return "/state_city${CountryUtils.getCurrentCountryCode()}"
    }

    /**
     * Builds the raw Retrofit observable with country_id as the only request parameter. The
     * wrapper gets this as its remote source.
     */
    private fun getStateOrCityList2(countryId: Int): Observable<BaseResponse<StateResponse>> {
        val params = ArrayMap<String, Any>()
        params["country_id"] = countryId

        return BaseRetrofit.getRetrofit()
            .create(ISelectCityDataService::class.java)
            .getStateOrCityList(params)
    }

    @SuppressLint("CheckResult")
    override fun getStateOrCityList(countryId: Int) {
        // Paired with hideLoadingState in both the success and the error callback, so the loading state
        // ends either way.
        view.showLoadingState()

        val builder = RetrofitWrapper.Builder<BaseResponse<StateResponse>>()
        // The key adds the id after the country-based base, so ids 5 and 6 end in "/5" and "/6"
        // and get separate cache entries.
        builder.setCacheKey("${getStateCityUrl()}/$countryId")
        // The anonymous TypeToken keeps the generic type, so cached JSON can be read back as
        // BaseResponse<StateResponse>.
        builder.setType(object : TypeToken<BaseResponse<StateResponse>>() {}.type)
        builder.setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
        builder.setSource(getStateOrCityList2(countryId))
        builder.setContext(BaseApplication.instance)
        // Cached responses are written to an http_response folder inside the app cache directory.
        val dir = File(BaseApplication.instance.cacheDir, "http_response")
        builder.setDiskDir(dir)

        builder.build()
            .subscribe({
                view.hideLoadingState()
                // The success lambda passes the response's data body to the view.
                val countryList = it.data.body
                view.showStates(countryList)
            }, {
                // Errors are dropped after the loader is hidden, and the view gets no showStates
                // call.
                view.hideLoadingState()
            })
    }
}
