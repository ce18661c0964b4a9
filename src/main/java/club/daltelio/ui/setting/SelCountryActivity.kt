/*
 * Lists countries from DOMForXml; a tap reports a statistics event, closes the screen and posts
 * the chosen name and code as a SelectCountryEvent on EventBus. handleRouterIntent fills the list,
 * onPostInit builds the adapter and its click listener, and onAfterCreate copies the list into the
 * adapter, so rows appear only if onPostInit ran first. The presenter handles title clicks and the
 * debug dialog.
 */
package club.daltelio.ui.setting

import android.view.View

import club.daltelio.R
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.country.DOMForXml
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.DensityUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseSpaceItemDecoration
import club.daltelio.events.SelectCountryEvent
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.setting.adapter.SelectCountryAdapter
import club.daltelio.ui.setting.contract.SelCountryContract
import club.daltelio.ui.setting.presenter.SelCountryPresenter
import club.daltelio.widget.CustomTitleLinearLayout

import java.util.Hashtable

import kotlinx.android.synthetic.main.activitiy_selcountry.*

import org.greenrobot.eventbus.EventBus

@Router(value = ["/select_country"])
@PageId(18)
class SelCountryActivity : BaseMVPActivity<SelCountryContract.Presenter>(), SelCountryContract.View {

    private var selectAdapter: SelectCountryAdapter? = null

    /**
     * Holds the same items in the same order as the adapter's rows, so a click position indexes it
     * directly.
     */
    private var countries = ArrayList<CountryCode>()

    companion object {
        // The code argument is not read; the country comes from countries by position, and the
        // event array holds the name at index 0 and the code at index 1.
        private fun onCountrySelected(activity: SelCountryActivity, code: CountryCode?, view: View, position: Int) {
            val country = activity.countries[position]
            val item = arrayOf(country.name, country.code)

            StatAddEventUtil.reportEvent(view, 1, activity,
                    Hashtable<String, Any>().apply {
                        put("b", item[1])
                    })

            activity.finish()
            val event = SelectCountryEvent(item)
            EventBus.getDefault().post(event)
        }
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // If the adapter is still null, this call does nothing and the list stays empty.
        selectAdapter?.addAll(countries)
        performanceRecorder.stop()
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
        val domXml = DOMForXml.getInstance()
        // A null argument is passed to the lookup; the result is appended, so a second call would
        // add duplicates.
        countries.addAll(domXml.getCountriesByCode(null))
    }

    override fun onPostInit() {
        super.onPostInit()

        ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onTitleClick() {
                super.onTitleClick()
                presenter.onTitleClick()
            }

            override fun onBackClick() {
                super.onBackClick()
                this@SelCountryActivity.finish()
            }
        })

        selectAdapter = SelectCountryAdapter()

        selectAdapter?.apply {
            setItemClickListener { code, view, position ->
                onCountrySelected(SelCountryActivity@ this@SelCountryActivity, code, view, position)
            }
        }

        // Spaces the rows with the fourth offset set to 1dp converted to pixels; the other three
        // offsets are 0.
        list_country.addItemDecoration(BaseSpaceItemDecoration(0, 0, 0, DensityUtils.dipToPx(this, 1f)))
        list_country.adapter = selectAdapter
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        list_country.setTag(R.id.module_id, 1)

    }

    override fun createPresenter(): SelCountryContract.Presenter {
        return SelCountryPresenter(this@SelCountryActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activitiy_selcountry
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any debug password dialog the presenter opened from title clicks.
        presenter.dismissDebugDialog(this)
    }
}
