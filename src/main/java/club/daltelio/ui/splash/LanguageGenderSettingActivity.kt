/*
 * First-run screen where the user picks a gender and a country before going on to the main screen.
 * In onPostInit it installs the country adapter, shows a loader, calls the presenter's goBack and
 * next, wires the gender buttons, the country list and the continue button, and then asks the
 * presenter to load config. The presenter's callbacks showSelectDialog, showABTestData and
 * hideLoading fill the list, preselect a country or act on test data. The choices live in
 * selectedGenderItem and selectCountry. The continue button goes on only when both are set, and
 * then stores them in preferences and cookies and logs a click event.
 */
package club.daltelio.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.country.DOMForXml
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.home.DeferredAppLinkManager
import club.daltelio.ui.splash.adapter.LanguageSelectCountryAdapter
import club.daltelio.ui.splash.contract.LanguageCountrySettingContract
import club.daltelio.ui.splash.presenter.LanguageCountrySettingPresenter
import kotlinx.android.synthetic.clearFindViewByIdCache
import kotlinx.android.synthetic.main.activity_language_country_setting.*
import java.util.Hashtable

@Router("/language_country_setting")
@PageId(34)
class LanguageGenderSettingActivity : BaseMVPActivity<LanguageCountrySettingContract.Presenter>(),
    LanguageCountrySettingContract.View {
    override fun createPresenter(): LanguageCountrySettingContract.Presenter = LanguageCountrySettingPresenter(this)
    override fun getLayoutResId(): Int {
        return R.layout.activity_language_country_setting
    }

    override fun shouldRouteBackOnFinish() = false

    /**
     * Null until a gender button is tapped, and the continue button will not proceed while it is
     * null.
     */
    private var selectedGenderItem: GenderItem? = null

    private var countryAdapter: LanguageSelectCountryAdapter? = null // show Country list

    private var genderItems = ArrayList<GenderItem>()
    /**
     * Mutated in place rather than replaced: list taps set its country and code, and it is passed
     * to CountryUtils.fillCountryInfo in showSelectDialog and hideLoading.
     */
    private var selectCountry: CountryCode = CountryCode()
    /**
     * Backing list for the adapter; selection flags are set on these objects by index, so its
     * order must match adapter positions.
     */
    private var countries = ArrayList<CountryCode>()


    private fun setupContinueButton() {
        btn_continue?.setOnClickListener {
            // Needs both a gender and a country name; otherwise only the guide toast is shown and
            // nothing is stored.
            if (selectedGenderItem != null && selectCountry.country != null) {
                // Sets the initialized flag back to false, the reverse of the true set in
                // onPostInit.
                BaseApplication.setInitialized(false)

                // persist the selected country name and code
                val countryInfo = arrayOf<String>(selectCountry.country, selectCountry.code)
                PreferenceStorageUtils.getInstance().setCountryName(countryInfo[0])
                PreferenceStorageUtils.getInstance().setCountryCode(countryInfo[1])
                // Sync runs after the preference write, and the gender below follows the same
                // order of store, sync, then flush.
                CookieHelper.syncCountry()
                CookieHelper.flushCookies()


                // 埋点
                val map = Hashtable<String, Any>()
                map["mid"] = "8.34.3.1"
                map["et"] = "click"
                // add gender
                val infoMap = Hashtable<String, String>()
                infoMap["gender"] = selectedGenderItem!!.gender
                // Language is always reported as en, since this screen offers no language choice.
                infoMap["lang"] = "en"
                infoMap["country"] = selectCountry!!.country
                map["info"] = infoMap
                StatEventManager.addEvent(map)
                PreferenceStorageUtils.getInstance().selectGender = (selectedGenderItem!!.gender)
                CookieHelper.syncGender()
                CookieHelper.flushCookies()
                PreferenceStorageUtils.getInstance().setFirstInstall(false)
                // Finishing right after opening the main URL takes this screen off the back stack.
                RouterManager.openUrl(this, RouterUrlProvider.mainUrl())
                finish()
            } else {
                ToastUtils.showText(
                    getString(R.string.guide_toast))
            }
        }
    }

    private fun setupCountryList() {
        // On a tap, copies the tapped item's name and code into selectCountry and flags only the
        // row at that position; for example, tapping position 2 of 5 sets index 2 and clears 0, 1,
        // 3 and 4.
        countryAdapter!!.setItemClickListener(BaseRecyclerItemViewClickListener { countryCode, view, position ->
            selectCountry.country = countryCode!!.name
            selectCountry.code = countryCode.code
            // Any exception while updating flags is logged, not thrown, and by then selectCountry
            // already holds the new choice.
            try {
                val len = this.countries.size
                for (i in 0 until len) {
                    this.countries[i].setSelect(i == position)
                }
                countryAdapter!!.notifyDataSetChanged()
            } catch (e: Exception) {
                ActionLog.error("selectCountry", e.localizedMessage)
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun setupGenderButtons() {
        // F and M are the codes that get stored and reported as the gender.
        genderItems.add(GenderItem(female_select, "F"))
        genderItems.add(GenderItem(male_select, "M"))

        // Female Button
        female_select.setOnClickListener { selectGender(it) }

        male_select.setOnClickListener { selectGender(it) }

    }

    /**
     * Selects the item whose view was tapped and deselects every other, so at most one gender
     * button shows as selected.
     */
    private fun selectGender(view: View) {
        for (item in genderItems) {
            if (view == item.view) {
                selectedGenderItem = item;
                item.view.isSelected = true
            } else {
                item.view.isSelected = false
            }
        }
    }

    private fun initAppState() {
        presenter.loadConfig()
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // The titles are fixed English text, matching the en language sent with the click event.
        gender_guide_title.text = "What is your gender?"
        language_guide_title.text = "Select Country"

        gender_male.visibility = View.GONE
        gender_female.visibility = View.GONE
        setupGenderButtons()
        setupCountryList()
        setupContinueButton()
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
    }

    override fun showABTestData(abTestData: ABTestData) {
        // Only an explicit true starts the deferred app link; a null anywhere in the chain skips
        // it.
        if (abTestData?.pageStatus?.adPage?.directlyJumpAd == true) {
            DeferredAppLinkManager(this).handleAppLink(this, true)
        }
    }

    override fun showLoadingState() {
        super.showLoadingState()
        if (lan_country_setting_loading.visibility == View.GONE)
            lan_country_setting_loading.visibility = View.VISIBLE
        // The loader is hidden after 500 ms through hideLoadingState, even if the country list has not
        // arrived yet.
        lan_country_setting_loading.postDelayed({
            hideLoadingState()
        }, 500)
    }

    override fun onPostInit() {
        super.onPostInit()
        // Clears cached synthetic view lookups so the views below are looked up again.
        clearFindViewByIdCache()

        BaseApplication.setInitialized(true)
        PreferenceStorageUtils.getInstance().setNeedShowLanguageGuideVersion(false)
        // The adapter must exist before setupViews, because setupCountryList dereferences
        // countryAdapter with !!, and the handlers are wired before initAppState starts the config
        // load.
        countryAdapter = LanguageSelectCountryAdapter()
        rv_country.adapter = countryAdapter

        showLoadingState()
        presenter.goBack()
        presenter.next()
        setupViews()
        initAppState()
    }

    override fun showSelectDialog() {
        language_guide_title.visibility = View.VISIBLE
        CountryUtils.fillCountryInfo(selectCountry)
        val requiredCountries = DOMForXml.getInstance().getCountriesByCode(null)
        countries.addAll(requiredCountries)
        // The adapter is cleared and then refilled from countries, so it mirrors that list's
        // order.
        countryAdapter!!.clear()

        if (countries.size > 0) {
            for (countryCode in countries) {
                // Matches codes without regard to case, so us matches US, and it flags every
                // match, not only the first.
                if (countryCode.code.equals(selectCountry.code, true)) {
                    countryCode.setSelect(true)
                }
            }
        }
        countryAdapter!!.addAll(countries)
        // Hides the loader as soon as the list is filled, without waiting for the 500 ms timer.
        hideLoadingState()
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        if (lan_country_setting_loading.visibility == View.VISIBLE)
            lan_country_setting_loading.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK ->                 // 禁止返回
                if (event.action == KeyEvent.ACTION_DOWN) {
                    true
                } else super.onKeyDown(keyCode, event)
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs onCreate again with no saved state and then wires the views again for the new
        // intent.
        onCreate(null)
        setupViews()
    }

    override fun hideLoading() {
        // Unlike hideLoadingState, this hides the country title rather than the loader, after
        // passing selectCountry to CountryUtils.fillCountryInfo.
        CountryUtils.fillCountryInfo(selectCountry)
        language_guide_title.visibility = View.GONE
    }
}
