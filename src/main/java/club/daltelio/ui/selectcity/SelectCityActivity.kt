/*
 * Lets the user pick a state or, in city mode, a city from a list with sticky letter headers, a
 * letter indexer strip and a text search. pageName chooses the mode; the other router fields give
 * the country to load, the state whose cities to list and the name to preselect. After creation
 * the presenter is asked to load locations for countryId; onStatesLoaded fills the shared
 * StateModel and the header adapter, and search, the indexer and selection all query StateModel
 * with that adapter's headers, so they find nothing before the data arrives. Picking an item posts
 * a SelectCityOrStateEvent on EventBus and closes the screen.
 */
package club.daltelio.ui.selectcity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import club.daltelio.R
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.selectcity.adapters.LocationHeadersAdapter
import club.daltelio.ui.selectcity.adapters.SearchAdapter
import club.daltelio.ui.selectcity.events.SelectCityOrStateEvent
import club.daltelio.ui.selectcity.model.StateModel
import club.daltelio.ui.selectcity.model.StateResponse
import club.daltelio.widget.CustomTitleLinearLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.JsonObject
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_select_city.*
import org.greenrobot.eventbus.EventBus

@Router(value = ["/select_state", "/select_city"])
class SelectCityActivity : BaseMVPActivity<SelectCityContract.Presenter>(), SelectCityContract.View {
    /**
     * Any value other than "select_state", including "select_city", puts the screen in city mode.
     */
    @RouterParam
    @JvmField
    var pageName: String = "select_state"

    @RouterParam
    @JvmField
    var countryId: Int = 2 // 从那国家中取出cities

    /**
     * Zero or below lists the cities of every state instead of one state.
     */
    @RouterParam
    @JvmField
    var stateId: Int = 0

    /**
     * stateName is the selection passed to the header adapter in state mode, cityName in city
     * mode.
     */
    @RouterParam
    @JvmField
    var stateName: String = ""

    @RouterParam
    @JvmField
    var cityName: String = ""

    /**
     * Filled only in onStatesLoaded; read by search, the indexer and onItemSelected.
     */
    private val stateModel: StateModel = StateModel()

    private val headersAdapter: LocationHeadersAdapter = LocationHeadersAdapter(this)

    private val searchAdapter: SearchAdapter = SearchAdapter(this)

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_city
    }

    override fun onPostInit() {
        super.onPostInit()

        indexer_recycler_view.adapter = headersAdapter
        val headersDecor = StickyRecyclerHeadersDecoration(headersAdapter)
        indexer_recycler_view.addItemDecoration(headersDecor)
        indexer_recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        search_recycler_view.adapter = searchAdapter
        search_recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        header.titleCenter = if (isStateMode()) getString(R.string.select_state) else getString(R.string.select_city)
        search.setHint(if (isStateMode()) R.string.search_for_state else R.string.search_for_city)

        setupListeners()
    }

    private fun isStateMode(): Boolean {
        return "select_state" == pageName
    }


    private fun setupListeners() {
        header.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                finish()
            }
        })
        // Cancel undoes the whole search state: keyboard, focus and every overlay view.
        cancel.setOnClickListener {
            KeyboardUtils.hideSoftInput(search)
            search.clearFocus()
            cancel.visibility = View.GONE
            search_recycler_view.visibility = View.GONE
            mask.visibility = View.GONE
            no_result.visibility = View.GONE
            clear_search.visibility = View.GONE
        }

        // Losing focus hides only the cancel button; the mask and any results stay until cancel is
        // tapped.
        search.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                cancel.visibility = View.VISIBLE
                mask.visibility = View.VISIBLE
            } else {
                cancel.visibility = View.GONE
            }
        }

        clear_search.setOnClickListener {
            search.setText("")
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // An empty query shows the mask over the list and hides results, no-result text
                // and the clear button.
                if (TextUtils.isEmpty(text)) {
                    mask.visibility = View.VISIBLE
                    search_recycler_view.visibility = View.GONE
                    no_result.visibility = View.GONE
                    clear_search.visibility = View.GONE
                } else {
                    clear_search.visibility = View.VISIBLE
                    // The search runs on every change, against the headers currently held by
                    // headersAdapter.
                    val results = stateModel.getSearchResult(headersAdapter.getHeaders(), text)
                    if (results.size > 0) {
                        search_recycler_view.visibility = View.VISIBLE
                        no_result.visibility = View.GONE
                        searchAdapter.setResults(results)
                    } else {
                        search_recycler_view.visibility = View.GONE
                        no_result.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        search.setOnClickListener {
            search.requestFocus()
        }

        // Every event is consumed so the indexer receives the whole gesture; UP and CANCEL reset
        // lastIndexLetter so touching the same letter in a new gesture scrolls again.
        indexer.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    selectIndexLetter(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    selectIndexLetter(event)
                }
                MotionEvent.ACTION_UP -> {
                    lastIndexLetter = ""
                }
                MotionEvent.ACTION_CANCEL -> lastIndexLetter = ""
            }
            return@setOnTouchListener true
        }
    }

    /**
     * Last letter jumped to; repeated MOVE events over the same letter do not scroll or toast
     * again.
     */
    private var lastIndexLetter: String? = null
    private fun selectIndexLetter(event: MotionEvent) {
        // The indexer shows one letter per line; dropping the newlines leaves one character per
        // slot.
        val chars = indexer.text.replace(Regex("\n"), "")
        if (chars.isNotEmpty()) {
            // Example: a 520 px strip with 26 letters gives 20 px slots, and a touch at y 45 gives
            // index 2, the third letter. A touch above or below the strip falls outside the range
            // and yields an empty letter, which is skipped.
            val height: Int = (indexer.height) / (chars.length)
            val index = (event.y / height).toInt()
            val letter = if ((index < chars.length) && (index >= 0)) (chars[index].toString()) else ""
            // "#" never scrolls the list.
            if ("#" != letter && !TextUtils.isEmpty(letter) && (lastIndexLetter != letter)) {
                val position = stateModel.getIndexerPosition(headersAdapter.getHeaders(), letter)
                val scroller = (indexer_recycler_view.layoutManager as LinearLayoutManager)
                scroller.scrollToPositionWithOffset(position, 0)
                lastIndexLetter = letter
                ToastUtils.showText(letter)
            }
        }
    }

    override fun getPageName(): String {
        return pageName
    }

    override fun createPresenter(): SelectCityContract.Presenter {
        return SelectCityPresenter(this)
    }

    /**
     * State mode looks the item up by name; city mode by name within stateId. The result, which
     * may be null, is posted before the screen closes.
     */
    override fun onItemSelected(item: String) {
        var data: JsonObject? = null
        if (isStateMode()) {
            data = stateModel.getStateByName(item)
        } else {
            data = stateModel.getCifyByNameAndStateId(stateId, item)
        }

        EventBus.getDefault().post(SelectCityOrStateEvent(data))
        finish()
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // Starts the location load for the router-supplied country; the list stays empty until
        // onStatesLoaded runs.
        presenter.loadLocations(countryId)
    }

    override fun onStatesLoaded(stateResponse: StateResponse) {
        stateModel.setData(stateResponse)
        if (isStateMode()) {
            headersAdapter.setData(stateModel.getStateList(), stateName)
        } else {
            if (stateId <= 0) {
                headersAdapter.setData(stateModel.getAllCityList(), cityName)
            } else {
                headersAdapter.setData(stateModel.getCityListWithState(stateId), cityName)
            }
        }
        // The indexer letters come from the headers just set, so they match the list being shown.
        indexer.text = stateModel.getIndexerList(headersAdapter.getHeaders())
    }
}
