/*
 * Supplies the country list with each country's login and sign-up switches, and answers whether
 * each method is enabled for the device's country. The list comes from an in-memory cache, or else
 * from a config request. A successful request fills that cache and saves the list as JSON in
 * preferences, and getCountryList reads that saved list before falling back to the bundled asset.
 */
package club.daltelio.ui.login

import android.text.TextUtils
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.io.InputStreamReader

/**
 * Set only after a fetch returns a non-empty list.
 */
var countryCache: List<Country>? = null

// Country list saved as JSON in the preferences; null when nothing is stored
private fun loadCachedCountries(): List<Country>? {
    val string = PreferenceStorageUtils.getInstance().supportPhoneCountries
    if (TextUtils.isEmpty(string)) {
        return null
    }
    return JsonUtils.fromJson<List<Country>>(string)
}

private fun loadBundledCountries(): List<Country> {
    return BaseApplication.instance.assets.open("phone_country_list.json").use {
        val reader = InputStreamReader(it)
        Gson().fromJson(reader, object : TypeToken<List<Country>>(){}.type)
    }
}

/**
 * Prefers the stored list and falls back to phone_country_list.json from assets.
 */
fun getCountryList(): List<Country> {
    return loadCachedCountries() ?: loadBundledCountries()
}

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {
    /**
     * A failed request hides the loading state and is replaced by a default BaseResponse, so the
     * request's error does not reach subscribers.
     */
    private fun getCountryConfig(): Observable<List<Country>> = BaseRetrofit
        .createService(LoginApi::class.java)
        .getConfig("allCountriesInfo")
        .bindLifecycleIfProvider(view)
        .composeWithLoading(view)
        .onErrorReturn { view.hideLoadingState();BaseResponse() }
        .map {
            val countryList = it.body?.countryList
            if (ListUtils.isEmpty(countryList)) {
                //设置默认值，避免空指针bug
                it.body = Config(mutableListOf(Country().apply { countryCode = "1" }), 1, null, null, null, null, null, null)
            } else {
                countryCache = countryList
                PreferenceStorageUtils.getInstance().setSupportPhoneCountries(JsonUtil.getInstance().toJson(countryList))
            }
            // Both branches leave a non-empty list in body, so these !! hold.
            it.body!!.countryList!!
        }

    private fun getCountryConfig2(): Observable<Country> {
        val countryObservable: Observable<List<Country>> =
            if (countryCache != null) Observable.just(countryCache) else getCountryConfig()
        return countryObservable.map {
            val countryCode = CountryUtils.getCurrentCountryCode()
            // first throws when no country matches the current code, and that error reaches the
            // subscriber's error callback.
            it.first { country -> country.countryCode == countryCode }
        }
    }

    /**
     * Each query looks up the country again. Once the first fetch fills countryCache, a later
     * query created inside flatMap reuses it without a second request.
     */
    override fun phoneLoginEnabled(): Observable<Boolean> = getCountryConfig2().map { it.phoneLogin }

    override fun phoneSignupEnabled(): Observable<Boolean> = getCountryConfig2().map { it.phoneSignup }

    override fun emailLoginEnabled(): Observable<Boolean> = getCountryConfig2().map { it.emailLogin }

    override fun emailSignupEnabled(): Observable<Boolean> = getCountryConfig2().map { it.emailSignup }
}
