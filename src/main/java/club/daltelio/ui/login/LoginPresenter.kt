package club.daltelio.ui.login

import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.Country
import io.reactivex.Observable

/**
 * Shared by all presenters for the life of the process. Only a non-empty server list fills it.
 */
private var countryCache: List<Country>? = null

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {
    private fun getCountryConfig(): Observable<List<Country>> = BaseRetrofit
        .createService(LoginApi::class.java)
        .getConfig("allCountriesInfo")
        .bindLifecycleIfProvider(view)
        .composeWithLoading(view)
        .onErrorReturn { view.onPageLeave();BaseResponse() }
        .map {
            val countryList = it.body?.countryList
            if (ListUtils.isEmpty(countryList)) {
                //设置默认值，避免空指针bug
                it.body = Config(mutableListOf(Country().apply { countryCode = 1 }), 1, null, null, null, null, null, null)
            } else {
                countryCache = countryList
                PreferenceStorageUtils.getInstance().setSupportPhoneCountries(JsonUtil.getInstance().toJson(countryList))
            }
            it.body!!.countryList!!
        }

    private fun getCountryConfig2(): Observable<Country> {
        val countryObservable: Observable<List<Country>> =
            if (countryCache != null) Observable.just(countryCache) else getCountryConfig()
        return countryObservable.map {
            val countryCode = CountryUtils.getCurrentCountryCode()
            // first throws when no country matches the current code, which ends the stream with an
            // error.
            it.first { country -> country.countryCode == countryCode }
        }
    }

    /**
     * Chained calls reuse the cache filled by the first, so a flatMap pair makes one request.
     */
    override fun phoneLoginEnabled(): Observable<Boolean> = getCountryConfig2().map { it.phoneLogin }

    override fun phoneSignupEnabled(): Observable<Boolean> = getCountryConfig2().map { it.phoneSignup }

    override fun emailLoginEnabled(): Observable<Boolean> = getCountryConfig2().map { it.emailLogin }

    override fun emailSignupEnabled(): Observable<Boolean> = getCountryConfig2().map { it.emailSignup }
}
