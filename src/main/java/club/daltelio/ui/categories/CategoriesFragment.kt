/*
 * Shows a two-pane category browser: first-level categories in a left list, and a right grid of
 * second-level categories whose third-level children expand or collapse in place. The presenter
 * loads the first categories from onViewReady, and one category's data after a left-side click.
 * Results come back through showFirstCategories, showCategoryData, showError and the loading-state
 * methods. showCategoryData builds subCategoryList, the flat list the grid adapter reads. The
 * expand/collapse listener edits that same list before notifying the adapter, so list indices and
 * adapter positions must stay in step. Clicks, the search bar and banners report tracking events
 * through StatAddEventUtil before navigating.
 */
package club.daltelio.ui.categories

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.extention.dpToPx
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.baselibrary.widget.recyclerview.HeaderAndFooterWrapper
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.categories.adapter.CategoryAdapter
import club.daltelio.ui.categories.adapter.MainFilterListRecyclerAdapter
import club.daltelio.ui.categories.adapter.MainFilterListViewHolder
import club.daltelio.ui.categories.model.FirstCategory
import club.daltelio.ui.categories.presenter.TabPresenter
import club.daltelio.ui.home.model.CategoryData
import club.daltelio.ui.home.model.SubCategory
import club.daltelio.ui.main.model.SearchHintModel
import club.daltelio.utils.ImageUtils
import club.daltelio.utils.UriUtils
import java.util.Hashtable
import org.json.JSONObject

@PageId(2)
class CategoriesFragment : BaseMVPFragment<CategoriesContract.Presenter>(), CategoriesContract.TabView {
    /**
     * Flat list backing the grid: each second category, followed by its third categories when they
     * are shown. It is replaced on every showCategoryData.
     */
    private var subCategoryList: ArrayList<SubCategory>? = null
    /**
     * Holds either a CategoryAdapter or a HeaderAndFooterWrapper around one when a banner exists;
     * in the wrapped case, adapter positions include the header.
     */
    private var subCategoryAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Assigned by refreshSearchHint from onResume, and must be set before onSearchClicked reads
     * it.
     */
    private lateinit var searchEditHint: String
    private var selectedMainPosition:Int = 0
    private var categoryDataList: MutableList<CategoryData>? = null;
    private val mainFilterAdapter=MainFilterListRecyclerAdapter()
    /**
     * Id of the chosen first-level category. showFirstCategories defaults it to the first entry,
     * and click reports attach it as firstCategoryId.
     */
    private var firstCategoryId:Long?=null
    override fun getLayoutResId() = R.layout.frament_categories

    override fun isTrackEnabled() = false

    override fun initData() {
        super.initData()

    }

    /**
     * The left list uses a vertical LinearLayoutManager; the grid gets its layout manager later,
     * in setupSubCategoryLayout.
     */
    override fun initView() {
        val layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.rv_main_category)?.layoutManager = layoutManager
        mainFilterAdapter.setItemClickListener(firstCategoryClickListener)
        requireView().findViewById<RecyclerView>(R.id.rv_main_category)!!.adapter = mainFilterAdapter
        // No item animator on the grid, so range inserts and removals from expand and collapse are
        // applied without animation.
        requireView().findViewById<RecyclerView>(R.id.rv_sub_category)!!.itemAnimator = null
        initClickListeners()
    }

    override fun onResume() {
        super.onResume()
        refreshSearchHint()
    }

    private fun initClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.ly_search)!!.setOnClickListener { v -> onSearchClicked(v) }
        requireView().findViewById<TextView>(R.id.txt_reloading)!!.setOnClickListener { onReloadClicked(it) }
    }

    /**
     * initialize the second category layout
     */
    private fun setupSubCategoryLayout(list: List<SubCategory>) {
        // Reuses the grid's existing GridLayoutManager across reloads, and creates a three-column
        // one only the first time.
        var layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_sub_category)!!.layoutManager
        if (layoutManager == null) {
            layoutManager = GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(R.id.rv_sub_category)!!.layoutManager = layoutManager
        }
        (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Second categories and any position past the data list take the whole row; third
            // categories take one column each, so three share a row.
            override fun getSpanSize(position: Int): Int {
                if (position < list.size) {
                    val subCategory = list[position]
                    return if (subCategory.isSecondCategory)
                        (layoutManager as GridLayoutManager).spanCount
                    else
                        1
                } else {// set footer span size
                    return (layoutManager as GridLayoutManager).spanCount
                }
            }
        }
    }

    /**
     * Reruns the first-category load, as on first display.
     */
    private fun onReloadClicked(view: View) {
        onViewReady()
    }

    /**
     * Reports the current hint as query q, then opens the search page.
     */
    fun onSearchClicked(view: View) {
        val searchEvent = Hashtable<String, Any?>()
        searchEvent.put("q", searchEditHint)
        StatAddEventUtil.reportEvent(getView(), 1, this, searchEvent as Hashtable<String, Any>, 1)
        RouterManager.openUrl(context, RouterUrlProvider.searchUrl())
    }

    /**
     * The first argument is the clicked item, cast to SubCategory. A second category with no third
     * categories navigates like a leaf; one with children toggles them.
     */
    private val subCategoryClickListener = BaseRecyclerItemViewClickListener<Any> { recyclerViewAdapter, clickView, position ->
        val subCategory = recyclerViewAdapter as SubCategory
        if (subCategory.isSecondCategory) {
            val thirdCategories = subCategory.thirdCategories
            if (ListUtils.isEmpty(thirdCategories)) {
                val clickEvent = Hashtable<String, Any>()
                clickEvent.put("catid", subCategory.id)
                val clickSecondCategory = JSONObject()
                clickSecondCategory.put("firstCategoryId",firstCategoryId)
                StatAddEventUtil.reportClick(1, this, clickEvent, 4)
                UriUtils.openUrl(context, subCategory.redirectUrl)
                return@BaseRecyclerItemViewClickListener
            }
            // Nothing can be toggled before showCategoryData has built an adapter.
            if (subCategoryAdapter == null) {
                return@BaseRecyclerItemViewClickListener
            }
            // displayStatus 1 means expanded and 0 collapsed; any other value skips straight to
            // the parent rebind below.
            when (subCategory.displayStatus) {
                // expanded: collapse the third categories
                1 -> {
                    subCategory.displayStatus = 0
                    // removeAll matches by equality, while the range notification assumes the
                    // children sit directly after the parent, at position + 1.
                    subCategoryList?.removeAll(thirdCategories!!)
                    subCategoryAdapter!!.notifyItemRangeRemoved(position + 1, thirdCategories!!.size)
                }
                // collapsed: expand the third categories
                0 -> {
                    subCategory.displayStatus = 1
                    // position is an adapter position, so the banner header count is subtracted to
                    // get the list index. With one header and the parent at adapter position 4
                    // (list index 3), the children go into the list at index 4 and are notified
                    // from adapter position 5.
                    var insertPosition = position + 1//index in the data list, header views excluded
                    val beforePosition = position + 1
                    val recyclerViewAdapter = subCategoryAdapter

                    // Item count taken before inserting, used to tell whether the parent was the
                    // last row.
                    val itemCount = recyclerViewAdapter?.itemCount
                    if (recyclerViewAdapter is HeaderAndFooterWrapper) {
                        insertPosition -= recyclerViewAdapter.headerCount

                    }
                    subCategoryList?.addAll(insertPosition, thirdCategories!!)
                    subCategoryAdapter!!.notifyItemRangeInserted(position + 1, thirdCategories!!.size)
                    // When the expanded parent was the last row, scroll to its first child so the
                    // new items come into view.
                    if (itemCount != null && position == (itemCount - 1)) {
                        requireView().findViewById<RecyclerView>(R.id.rv_sub_category)!!.scrollToPosition(beforePosition)
                    }
                }
            }
            // Rebinds the parent row so it reflects the new displayStatus.
            subCategoryAdapter!!.notifyItemChanged(position)
        } else {
            // Third categories report their parent's id from superCategoryId, which
            // showCategoryData fills in, then open their redirect URL.
            val clickEvent = Hashtable<String, Any>()
            clickEvent.put("catid", subCategory.id)
            val jsonObject = JSONObject()
            jsonObject.put("secondCategoryId", subCategory.superCategoryId)
            jsonObject.put("firstCategoryId",firstCategoryId)
            clickEvent.put("info", jsonObject)
            StatAddEventUtil.reportClick(1, this, clickEvent, 5)
            UriUtils.openUrl(context, subCategory.redirectUrl)
        }
    }

    private val firstCategoryClickListener = BaseRecyclerItemViewClickListener<FirstCategory>(){ adapter, cateGoryView, position ->
        onFirstCategoryClick(adapter, cateGoryView, position)
    }

    /**
     * Records the chosen id and moves the highlight through the static
     * MainFilterListViewHolder.selectedPosition. It then redraws the whole left list and asks the
     * presenter for that category's data, passing 0 when the id is null.
     */
    private fun onFirstCategoryClick(adapter: FirstCategory?, cateGoryView: View, position: Int) {
        val clickEvent = Hashtable<String, Any?>()
        clickEvent.put("catid", adapter?.id)
        firstCategoryId=adapter?.id
        // The tracking position is one-based, so the first row reports 1.
        StatAddEventUtil.reportEvent(requireView().findViewById(R.id.rv_main_category), position + 1, this, clickEvent as Hashtable<String, Any>, 2)
        selectedMainPosition = position
        MainFilterListViewHolder.selectedPosition = position
        mainFilterAdapter.notifyDataSetChanged()
        presenter.loadCategory(adapter?.id?:0)
    }

    /**
     * Returns null when the category has no banner image; showCategoryData then skips the header
     * wrapper.
     */
    private fun createBannerView(categoryData: CategoryData): View? {
        val imageUrl = categoryData.bannerImageUrl
        if (TextUtils.isEmpty(imageUrl)) {
            return null
        }
        val imageView = FrescoImageView(context)
        imageView.setAspectRatio(3.125f)//split from (375:120)
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        params.leftMargin = dpToPx(10)
        params.rightMargin = dpToPx(10)
        params.topMargin = dpToPx(10)
        params.bottomMargin = dpToPx(5)
        imageView.layoutParams = params
        imageView.setOnClickListener { view -> onBannerClick(categoryData, view) }

        //add ad banner
        ImageUtils.loadImageSimple(imageView, imageUrl, R.drawable.lazy_load_750_240)
        return imageView
    }

    private fun onBannerClick(categoryData: CategoryData, view: View) {
        val redirectUrl = categoryData.bannerRedirectUrl
        // Banners without a redirect URL are not clickable targets; the click is ignored.
        if (TextUtils.isEmpty(redirectUrl)) {
            return
        }
        openBannerUrl(redirectUrl!!)
    }

    /**
     * open ad banner
     */
    private fun openBannerUrl(adUrl: String) {
        // Drops the last character of NetUtils.appUrl before appending adUrl, so a base ending in a
        // slash and a path starting with one do not double it.
        var url = NetUtils.appUrl
        url = url.substring(0, NetUtils.appUrl.length - 1)
        url += adUrl
        UriUtils.openUrl(context, url)
        val params = Hashtable<String, Any>()
        // The reported jump value is the full joined URL, not adUrl alone.
        params.put("jump", url)
        StatAddEventUtil.reportClick(1, this, params, 3)
    }

    /**
     * tag the search bar with its tracking module id
     */
    override fun updateTraceInfo() {
        super.updateTraceInfo()
        val ly_search = requireView().findViewById<LinearLayout>(R.id.ly_search)!!
        ly_search.setTag(R.id.module_id, 1)
    }

    /**
     * Starts the first-category load. The reload button also calls this, and the results arrive in
     * showFirstCategories.
     */
    override fun onViewReady() {
        super.onViewReady()
        (presenter as CategoriesContract.TabPresenter).getFirstCategories()
    }

    /**
     * Each layout is looked up before it is changed, so a missing view or layout is skipped
     * instead of throwing.
     */
    private fun showCategoriesList() {
        if (view?.findViewById<LinearLayout>(R.id.ly_categories_list) != null) {
            requireView().findViewById<LinearLayout>(R.id.ly_categories_list)!!.visibility = View.VISIBLE//show categories List
        }
        if (view?.findViewById<LinearLayout>(R.id.ly_error_load) != null) {
            requireView().findViewById<LinearLayout>(R.id.ly_error_load)!!.visibility = View.GONE//hidden Error Layout
        }
    }

    /**
     * Reads the stored hint JSON and falls back to the search_prompt string when its title is
     * empty. It then reports an impression with the hint as q and writes the hint into the search
     * bar. Running on every resume lets a newly stored hint show up.
     */
    private fun refreshSearchHint() {
        val searchHintWordModelStored = PreferenceStorageUtils.getInstance().searchHintWordData
        val searchHintModel = JsonUtil.getInstance().parseJson(searchHintWordModelStored, SearchHintModel::class.java)
        var titleStored = searchHintModel?.title
        if (StringUtils.isEmpty(titleStored)) {
            titleStored = getResources().getString(R.string.search_prompt)
        }
        searchEditHint = titleStored ?: ""
        val searchEvent = Hashtable<String, Any?>()
        searchEvent.put("q", searchEditHint)
        StatAddEventUtil.reportEvent(view, 1, this, searchEvent as Hashtable<String, Any>, 1, "impression", false)
        if (StringUtils.isNotEmpty(searchEditHint) && view?.findViewById<TextView>(R.id.txt_search_hint) != null) {
            view?.findViewById<TextView>(R.id.txt_search_hint)?.setText(searchEditHint)
        }
    }

    /**
     * Returns without touching the screen when there is no data or no subcategory list.
     */
    override fun showCategoryData(categoryData: CategoryData?) {
        if (categoryData?.subCategories == null) {
            return
        }
        val secondCategories = categoryData.subCategories
        showCategoriesList()
        hideLoadingState()
        subCategoryList = ArrayList()
        // Each third category gets its parent's id in superCategoryId, and the children of parents
        // flagged isExpanded are placed right after them. Parents A (expanded, with a1 and a2) and
        // B give [A, a1, a2, B].
        for (subCategory in secondCategories!!) {
            subCategoryList!!.add(subCategory)
            val thirdCategory = subCategory.thirdCategories
            if (ListUtils.isNotEmpty(thirdCategory)) {
                for (categoryItem in thirdCategory!!) {
                    categoryItem.superCategoryId = subCategory.id.toInt()
                }
                if (subCategory.isExpanded) {
                    subCategoryList!!.addAll(thirdCategory)
                }
            }
        }
        // The span lookup and adapter are recreated on each load, so both refer to the new list.
        setupSubCategoryLayout(subCategoryList!!)
        subCategoryAdapter = CategoryAdapter(subCategoryList!!)
        (subCategoryAdapter as CategoryAdapter).setItemClickListener(subCategoryClickListener)
        val headerView = createBannerView(categoryData)
        // With a banner, the adapter is wrapped so the banner becomes header position 0 and every
        // item's adapter position shifts by one.
        if (headerView != null) {
            subCategoryAdapter = HeaderAndFooterWrapper(subCategoryAdapter!!)
            (subCategoryAdapter as HeaderAndFooterWrapper).addHeaderView(headerView)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_sub_category)!!.adapter = subCategoryAdapter
    }

    /**
     * Shows the list even when data is null. The first entry becomes the default firstCategoryId,
     * and the left adapter's content is fully replaced.
     */
    override fun showFirstCategories(data: MutableList<FirstCategory>?) {
        showCategoriesList()
        if(data==null){
            return;
        }

        if(data!!.size > 0){
            this.firstCategoryId = data!![0]?.id;
        }
        mainFilterAdapter.clear()
        mainFilterAdapter.addAll(data!!)
    }

    /**
     * Always toasts the message, but swaps the list for the error layout only when ListUtils
     * reports categoryDataList as empty.
     */
    override fun showError(message: String) {
        ToastUtils.showText(message)
        if (ListUtils.isEmpty(categoryDataList)) {
            requireView().findViewById<LinearLayout>(R.id.ly_categories_list)!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_error_load)?.visibility = View.VISIBLE
        }
    }

    /**
     * Looks the spinner up through view, so nothing happens without a view; it is hidden only when
     * currently visible.
     */
    override fun hideLoadingState() {
        val categories_loading = view?.findViewById<View>(R.id.categories_loading)
        if (categories_loading != null && categories_loading.visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.categories_loading)!!.visibility = View.GONE
        }
    }

    /**
     * Shows the spinner only when it is currently GONE; a spinner that is INVISIBLE is left alone.
     */
    override fun showLoadingState() {
        val categories_loading = view?.findViewById<View>(R.id.categories_loading)
        if (categories_loading != null && categories_loading.visibility == View.GONE) {
            requireView().findViewById<View>(R.id.categories_loading)!!.visibility = View.VISIBLE
        }
    }


    override fun createPresenter(): CategoriesContract.TabPresenter = TabPresenter(this)
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
