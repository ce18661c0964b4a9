/*
 * Lets the user pick a state, then a city, then a district, in a full-screen dialog. A level field
 * (1 to 3) chooses which tab is highlighted and which list the single shared adapter shows.
 * initListeners asks the presenter for the data, and showStates stores it in stateModel before
 * redrawing. Picking an item records it and moves to the next level. Dragging along the letter
 * strip scrolls the list to the first entry with that letter.
 */
package club.daltelio.ui.address

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseMVPDialogFragment
import club.daltelio.baselibrary.widget.BaseWebView
import club.daltelio.ui.address.adapter.SelectAddressAdapter
import club.daltelio.ui.address.contract.SelectAddressContract
import club.daltelio.ui.address.presenter.SelectAddressPresenter
import club.daltelio.ui.selectcity.model.StateModel
import club.daltelio.ui.selectcity.model.StateResponse
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.io.InputStream
import kotlinx.android.synthetic.main.fragment_select_address.*

@Suppress("DEPRECATION")
class SelectAddressDialogFragment : BaseMVPDialogFragment<SelectAddressContract.Presenter>(), SelectAddressContract.View {
    private var selectedState: String? = null
    private var selectedCity: String? = null
    private var selectedDistrict: String? = null
    // 1 is state, 2 is city and 3 is district; refreshTabs and onRegionSelected both branch on it.
    private var level = 1
    private val adapter = SelectAddressAdapter()
    private val stateModel = StateModel()
    // Stays -1 until a state is picked; showCities filters cities by it.
    private var selectedStateId:Int = -1
    // Holds the letter last jumped to during a drag, so holding a finger on one letter scrolls and
    // toasts only once; it resets to "" when the touch ends.
    private var lastIndexerLetter :String? = null

    private fun onTranslateClick(view: View) {
    }

    private fun onCloseClick(view: View) {
    }

    // The tab handlers only change the level and redraw; choices already made at other levels are
    // kept.
    private fun onStateClick(view: View) {
        level = 1
        refreshTabs()
    }

    private fun onCityClick(view: View) {
        level = 2
        refreshTabs()
    }

    private fun onDistrictClick(view: View) {
        level = 3
        refreshTabs()
    }

    private fun onConfirmClick(view: View) {
    }

    private fun handleIndexerTouch(me: MotionEvent) {
        // Removing the newlines leaves one character per letter of the strip.
        var indexer = fragment_select_indexer.text.toString().replace("\n", "")
        if (indexer.isNotEmpty()) {
            // Each letter gets an equal slice of the strip; for example, a 520 px strip with 26
            // letters gives 20 px rows, so a touch at y=95 maps to index 4, the fifth letter.
            var item_height = fragment_select_indexer.height / indexer.length
            var index = (me.y / item_height).toInt()
            var indexItem = ""
            // A touch above or below the strip gives an index out of range, which leaves indexItem
            // empty so nothing happens.
            if (index < indexer.length && index >= 0) {
                indexItem = indexer.substring(index, index + 1)
            }

            // Skips "#", empty hits and the letter already jumped to.
            if ("#" != indexItem && !TextUtils.isEmpty(indexItem) && lastIndexerLetter != indexItem) {
                var position = stateModel.getIndexerPosition(adapter.data, indexItem)
                val layoutManager = fragment_select_indexer_recycler_view.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(position, 0)
                lastIndexerLetter = indexItem
                val toast = Toast.makeText(context, indexItem, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }


    private fun onItemClick(data: String, v: View, pos: Int) {
        if (level == 1) {
            // The state id must be set before onRegionSelected, because that call moves to level 2
            // and showCities reads the id right away.
            selectedStateId = stateModel.getStateId(pos)
        }
        onRegionSelected(data)
    }

    override fun createPresenter(): SelectAddressContract.Presenter {
        return SelectAddressPresenter(this)
    }

    companion object

    private fun setupDialogWindow() {
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val window = dialog?.window
        val attr = window?.attributes
        attr?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initView() {
        super.initView()
        setupDialogWindow()

        // A missing flag asset (country_flags/<code>.png) or any other failure here is logged, and
        // the rest of the setup still runs.
        try {
            fragment_select_address_txt_country.text = PreferenceStorageUtils.getInstance().countryName
            val ims: InputStream = FFApplication.instance.assets.open("country_flags/" + PreferenceStorageUtils.getInstance().countryCode + ".png")
            val bitmap = BitmapFactory.decodeStream(ims)
            fragment_select_address_country_flag.setImageBitmap(bitmap)
        } catch (e: Exception) {
            ActionLog.error("select_init", e.message)
            e.printStackTrace()
        }
        fragment_select_address_translate.setOnClickListener { onTranslateClick(it) }
        fragment_select_address_close.setOnClickListener { onCloseClick(it) }
        fragment_select_address_txt_state.setOnClickListener { onStateClick(it) }
        fragment_select_address_txt_city.setOnClickListener { onCityClick(it) }
        fragment_select_address_txt_district.setOnClickListener { onDistrictClick(it) }

        fragment_select_address_txt_confirm.setOnClickListener { onConfirmClick(it) }
        fragment_select_indexer_recycler_view.adapter = adapter
        val headersDecor = StickyRecyclerHeadersDecoration(adapter)
        fragment_select_indexer_recycler_view.addItemDecoration(headersDecor)
        fragment_select_indexer_recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Returning true consumes every event, so the strip keeps getting MOVE events after DOWN.
        fragment_select_indexer.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE -> {
                    handleIndexerTouch(event)
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                    lastIndexerLetter = ""
                }
            }

            true
        }

        adapter.setItemClickListener { data, v, pos ->
            onItemClick(data!!, v, pos);
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_select_address
    }

    override fun getPageId(): Int {
        return 0
    }

    override fun setLayoutResId(layoutResId: Int) {
    }

    override fun getWebView(): BaseWebView? {
        return null;
    }

    override fun initTrace() {
    }

    override fun initData() {
        super.initData()
    }

    override fun initListeners() {
        super.initListeners()

        // Asks for the list with a fixed id of 194 as soon as the listeners are set up.
        presenter.getStateOrCityList(194)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the full-screen style
        // to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
        StatusBarUtils.applyStatusBar(activity, StatusBarUtils.StatusBarColor.BLACK, true, true)
    }

    // Blank keywords are ignored. At levels 1 and 2 the choice is stored and the next level's list
    // is shown; level 3 is the last, so it only stores the choice and updates the label.
    private fun onRegionSelected(keyWord: String) {
        if (StringUtils.isEmpty(keyWord)) {
            return
        }
        when (level) {
            1 -> {
                fragment_select_address_txt_state.text = keyWord
                selectedState = keyWord
                level = 2
                refreshTabs()
            }
            2 -> {
                fragment_select_address_txt_city.text = keyWord
                selectedCity = keyWord
                level = 3
                refreshTabs()
            }
            3 -> {
                selectedDistrict = keyWord
                fragment_select_address_txt_district.text = keyWord
            }
        }
    }

    override fun showLoadingState() {
        super.showLoadingState()
        // Only swaps GONE and VISIBLE; a bar set to INVISIBLE stays that way.
        if (fragment_select_progressBar.visibility == View.GONE) {
            fragment_select_progressBar.visibility = View.VISIBLE
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        if (fragment_select_progressBar.visibility == View.VISIBLE) {
            fragment_select_progressBar.visibility = View.GONE
        }
    }

    override fun showStates(stateResponse: StateResponse) {
        // Replaces the model's data and redraws whichever level is current.
        stateModel.setData(stateResponse)
        refreshTabs()
    }

    private fun refreshTabs() {
        // All tabs are cleared first, so at most one is marked selected; a level outside 1 to 3
        // leaves none selected and the list as it was.
        fragment_select_address_txt_state.isSelected = false
        fragment_select_address_txt_city.isSelected = false
        fragment_select_address_txt_district.isSelected = false
        when (level) {
            1 -> {
                fragment_select_address_txt_state.isSelected = true
                showStateList()
            }
            2 -> {
                fragment_select_address_txt_city.isSelected = true
                showCities()
            }
            3 -> {
                fragment_select_address_txt_district.isSelected = true
                showDistricts()
            }
        }
        // Rebuilds the letter strip from the adapter after its list is replaced, so the letters
        // match what is shown.
        fragment_select_indexer.text = stateModel.getIndexerList(adapter.data)
    }

    private fun showStateList() {
        // Each show method clears the shared adapter and passes it the current choice for its
        // level.
        adapter.clear()
        adapter.setKeyword(selectedState)
        adapter.addAll(stateModel.getStateList())
    }

    private fun showCities() {
        adapter.clear()
        adapter.setKeyword(selectedCity)
        // If no state has been picked, -1 is passed to the model.
        adapter.addAll(stateModel.getCityListWithState(selectedStateId))
    }

    private fun showDistricts() {
        adapter.clear()
        adapter.setKeyword(selectedDistrict)
        fragment_select_indexer.text = stateModel.getIndexerList(adapter.data)
    }

}
