/*
 * Drives the language and country setting screen: loadConfig hands AB test data to the view, next
 * fetches the allowed country list, stores it, picks a country and asks the view to show the
 * select dialog, and goBack fetches the IP country code, stores it and picks a country. Both paths
 * meet in applyCountrySelection, which checks the IP code against the allowed list, falls back to
 * "gb" when it is absent, and saves the matching DOMForXml country and its cookie. Failures in
 * next and goBack only hide the loading indicator.
 */
package club.daltelio.ui.splash.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.country.DOMForXml
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.ui.splash.contract.LanguageCountrySettingContract
import club.daltelio.ui.splash.dataservice.IGenderService
import club.daltelio.ui.splash.dataservice.ISplashService
import club.daltelio.ui.splash.model.CounrtyListResponceData
import club.daltelio.ui.splash.model.PrimeCountryConfig
import java.util.Locale

class LanguageCountrySettingPresenter(view: LanguageCountrySettingContract.View) : BasePresenter<LanguageCountrySettingContract.View>(view), LanguageCountrySettingContract.Presenter {
    @SuppressLint("CheckResult")
    override fun loadConfig() {
        // No retry here; a null response leaves the view untouched, and errors are only recorded
        // to Crashlytics.
        BaseRetrofit.createService(ISplashService::class.java)
                .getABTestData()
                .subscribe({ baseResponse -> onABTestDataLoaded(baseResponse) }) { throwable -> onABTestDataError(throwable) }
    }

    private fun onABTestDataLoaded(baseResponse: BaseResponse<*>?) {
        baseResponse?.let {
            view.showABTestData(it.body as ABTestData)
        }
    }

    private fun onABTestDataError(throwable: Throwable) {
        Crashlytics.recordException(throwable)
    }

    @SuppressLint("CheckResult")
    override fun next() {
        // Up to four attempts; success always ends in showSelectDialog, even when no prime config
        // came back.
        BaseRetrofit.getRetrofit().create(ISplashService::class.java)
                .getCountryConfig()
                .retry(3)
                .subscribe({ baseResponse -> onCountryConfigLoaded(baseResponse) }) { throwable -> onCountryConfigError(throwable) }
    }

    private fun onCountryConfigLoaded(baseResponse: BaseResponse<*>?) {
        val counrtyListResponceData = baseResponse?.body as? CounrtyListResponceData
        val countryListBean: PrimeCountryConfig? = counrtyListResponceData?.countryConfig?.prime
        // With a prime config, the fetched list is stored and passed straight to
        // applyCountrySelection, which then reads the IP code from preferences; without one, no
        // country is picked.
        if (countryListBean != null) {
            saveCountryList(countryListBean.countryList)
            applyCountrySelection(null, countryListBean.countryList)
        } else {
            saveCountryList(null)
        }
        view.showSelectDialog()
    }

    private fun onCountryConfigError(throwable: Throwable) {
        view.hideLoading()
    }

    /**
     * A received list replaces the stored one; otherwise only an empty stored value is set to
     * "gb,us".
     */
    private fun saveCountryList(countryList: java.util.ArrayList<String>?) {
        if (countryList != null) {
            PreferenceStorageUtils.getInstance().country = StringUtils.join(countryList)
        } else if (StringUtils.isEmpty(PreferenceStorageUtils.getInstance().country)) {
            PreferenceStorageUtils.getInstance().country = "gb,us"
        }
    }

    @SuppressLint("CheckResult")
    override fun goBack() {
        // Up to four attempts; success does not call the view, and only a failure hides the
        // loading indicator.
        BaseRetrofit.getRetrofit().create(IGenderService::class.java).getCountryCode().retry(3).subscribe(
                { baseResponse -> onCountryCodeLoaded(baseResponse) },
                { throwable -> onCountryCodeError(throwable) }
        )
    }

    private fun onCountryCodeLoaded(baseResponse: BaseResponse<*>?) {
        val countyCode = baseResponse?.body
        val countryCode = countyCode as? CountryCode
        // A missing code leaves both the stored IP code and the selected country unchanged.
        if (countryCode?.countryCode != null) {
            PreferenceStorageUtils.getInstance().ipCountryCode = countryCode.countryCode!!
            applyCountrySelection(countryCode.countryCode, null)
        }
    }

    private fun onCountryCodeError(throwable: Throwable) {
        view.hideLoading()
    }

    private fun applyCountrySelection(ipCountryCode: String?, countryList: java.util.ArrayList<String>?) {
        // A null argument is read from preferences instead, so next supplies only the list and
        // goBack only the IP code.
        var ipCountryCode = ipCountryCode
        if (ipCountryCode == null) {
            ipCountryCode = PreferenceStorageUtils.getInstance().ipCountryCode
        }
        val localCountryList = PreferenceStorageUtils.getInstance().country
        val country = if (countryList != null) StringUtils.join(countryList) else localCountryList
        val countryArr = country.split(",")
        // Nothing is selected when no IP code is known or it is empty.
        if (ipCountryCode != null && !StringUtils.isEmpty(ipCountryCode) && countryArr.isNotEmpty()) {
            // The code is looked up upper-cased, then lower-cased, and falls back to "gb" if
            // neither form is listed. E.g. IP "DE" against "gb,us": "DE" and "de" are both absent,
            // so "gb" is used.
            var isExist = countryArr.indexOf(ipCountryCode.toUpperCase(Locale.getDefault())) > -1
            if (!isExist) {
                isExist = countryArr.indexOf(ipCountryCode.toLowerCase(Locale.getDefault())) > -1
            }
            if (!isExist) {
                ipCountryCode = "gb"
            }
            // Each DOMForXml country whose code matches without regard to case is saved as name
            // and code, then the country cookie is synced and flushed.
            val countryList = DOMForXml.getInstance().allCountries
            for (country in countryList) {
                if (country.code.equals(ipCountryCode, ignoreCase = true)) {
                    CountryUtils.saveCountryData(arrayOf(country.name, country.code))
                    CookieHelper.syncCountry()
                    CookieHelper.flushCookies()
                }
            }
        }
    }
}
