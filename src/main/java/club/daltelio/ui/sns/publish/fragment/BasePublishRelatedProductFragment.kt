/*
 * Shows a two-column, paged grid of products and reports the user's picks to a publish screen.
 * Subclasses supply the data service and the empty-list text. The service reads getPageIndex and
 * getPageSize and answers through showProducts, showMessage and hideLoadingView, which use page to
 * tell a first page from a later one. Adapter callbacks keep selectedProducts and forward each
 * change to the listener.
 */
package club.daltelio.ui.sns.publish.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.publish.adapters.PublishRelatedProductAdapter
import club.daltelio.ui.sns.publish.dataservice.BasePublishFragmentService
import club.daltelio.ui.sns.publish.dataservice.IRelatedProductFragmentInterface
import club.daltelio.ui.sns.publish.view.IPublishFragmentInterface
import club.daltelio.ui.sns.publish.view.IPublishRelatedProductInterface
import club.daltelio.ui.sns.publish.view.IPublishRelatedProductView
import club.daltelio.ui.sns.publish.viewholders.PublishRelatedProductViewHolder
import kotlinx.android.synthetic.main.fragment_publish_related.*

/**
 * desc：关联商品列表基础页
 */
abstract class BasePublishRelatedProductFragment : BaseFragment(), IRelatedProductFragmentInterface, IPublishRelatedProductView {

    override fun getLayoutResId() = R.layout.fragment_publish_related

    /**
     * reset为true时回到第一页重新请求，否则只刷新列表
     */
    fun refreshView(reset: Boolean) {
        // For example, on page 4, refreshView(true) sets page to 1, scrolls the grid back to the
        // top and reloads, while false only redraws the items already held.
        if (reset) {
            page = 1
            fragment_publish_related_rvl.finishRefresh()
            (fragment_publish_related_rvl.recyclerView.layoutManager as LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
            requestData()
        } else {
            mPublishRelatedProductAdapter.notifyDataSetChanged()
        }
    }

    fun setPublishFragmentInterface(mIPublishFragmentInterface: IPublishFragmentInterface) {
        publishInterface = mIPublishFragmentInterface
    }

    /**
     * 每页请求的商品数
     */
    override fun getPageSize(): Int {
        return PAGE_SIZE
    }

    /**
     * 当前页码
     */
    override fun getPageIndex(): Int {
        return page
    }

    /**
     * 请求商品信息
     */
    private fun requestData() {
        // Does nothing while service is null, which it stays until onViewCreated assigns it.
        service?.loadProducts()
    }

    private fun showErrorLayout() {
        fragment_publish_error_load?.visibility = View.VISIBLE
        fragment_publish_related_rvl?.visibility = View.GONE
    }

    /**
     * 初始化View
     */
    override fun initView() {
        super.initView()
        //无数据提示
        val title = getEmptyPrompt()
        fragment_publish_txt_no_data.setText(if (!StringUtils.isEmpty(title)) resources.getText(R.string.has_no_message) else title)

        mPublishRelatedProductAdapter = PublishRelatedProductAdapter(activity)
        mPublishRelatedProductAdapter.setItemClickListener(mIPublishRelatedProductInterface)

        val layoutManager = GridLayoutManager(activity, 2)
        mPublishRelatedProductAdapter.layoutManager = layoutManager
        fragment_publish_related_rvl.setLayoutManager(layoutManager)
        fragment_publish_related_rvl.setAdapter(mPublishRelatedProductAdapter)

        // Load-more raises page before requesting, so page names the page in flight, and
        // showMessage lowers it again on failure. For example, if page 3 fails, page drops back to
        // 2, so the next load-more asks for 3 again.
        fragment_publish_related_rvl.setRefreshAction {
            page = 1
            requestData()
        }
        fragment_publish_related_rvl.setLoadMoreAction {
            page = page + 1
            requestData()
        }
        // Runs once the list has been attached. If isAlive is false at that point, the first load
        // is deferred by setting pendingReload, and onHiddenChanged performs it when the fragment
        // is next shown.
        fragment_publish_related_rvl.post {
            if (isAlive) {
                fragment_publish_related_rvl.finishRefresh()
                requestData()
            } else {
                pendingReload = true
            }
        }
        // Swaps the error layout back for the list and requests the same page that failed.
        network_error_btn_reload.setOnClickListener {
            fragment_publish_related_rvl.finishRefresh()
            fragment_publish_error_load.visibility = View.GONE
            fragment_publish_related_rvl.visibility = View.VISIBLE
            requestData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // service is created here by the subclass, and each call to onViewCreated builds a new
        // one.
        service = getService()
    }

    // Tells the listener about each chosen product before emptying the list, so the publish screen
    // drops picks that belonged to the replaced results.
    private fun removeAllSelected() {
        for (product in selectedProducts) {
            publishInterface?.onProductDeselected(product)
        }
        selectedProducts.clear()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }

    private var service: BasePublishFragmentService? = null
    private var page = 1
    private var publishInterface: IPublishFragmentInterface? = null
    private val selectedProducts = ArrayList<ApiSimpleProduct>()
    private val mIPublishRelatedProductInterface = object : IPublishRelatedProductInterface {
        override fun onItemClick(item: Any?, clickedView: View, action: Int) {
            //不响应点击事件
        }

        override fun onProductAdded(apiSimpleProduct: ApiSimpleProduct) {
            // When the selection is full, the product is neither stored nor reported, so the pick
            // is silently dropped.
            if (!isSelectionFull()) {
                selectedProducts.add(apiSimpleProduct)
                publishInterface?.onProductSelected(apiSimpleProduct)
            }
        }

        override fun onProductRemoved(apiSimpleProduct: ApiSimpleProduct) {
            // Removal is reported to the listener even if the product was not in selectedProducts.
            selectedProducts.remove(apiSimpleProduct)
            publishInterface?.onProductDeselected(apiSimpleProduct)
        }

        override fun onLoadMore() {
            page = page + 1
            requestData()
        }

        override fun isSelectionFull(): Boolean {
            // With no listener set, the selection counts as full.
            return publishInterface?.isSelectionFull() ?: true
        }
    }
    private lateinit var mPublishRelatedProductAdapter: PublishRelatedProductAdapter

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && pendingReload) {
            pendingReload = false
            requestData()
        }
    }

    private var pendingReload = false

    override fun showProducts(productList: List<ApiSimpleProduct>) {
        // A first page replaces everything: earlier picks are deselected and the adapter is
        // emptied before new items are added.
        if (page == 1) {
            removeAllSelected()
            mPublishRelatedProductAdapter.clear()
        }

        if (productList.isEmpty()) {
            // An empty first page switches to the no-data view, while an empty later page leaves
            // the list as it is and adds nothing.
            if (page == 1) {
                fragment_publish_related_rvl.visibility = View.GONE
                fragment_publish_no_data.visibility = View.VISIBLE
            }
            return
        } else {
            fragment_publish_related_rvl.visibility = View.VISIBLE
        }
        productList.forEach { mPublishRelatedProductAdapter.addItemWithHolder(PublishRelatedProductViewHolder::class.java, it) }
    }

    override fun showLoadingState() {
        super.showLoadingState()
    }

    // Hiding the loading state stops any refresh spinner and makes the list visible again.
    override fun hideLoadingState() {
        super.hideLoadingState()
        fragment_publish_related_rvl.finishRefresh()
        fragment_publish_related_rvl.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        // When a first page fails, the error layout replaces the list. When a later page fails,
        // page is rolled back and a retry footer and a toast are shown.
        if (page == 1) {
            showErrorLayout()
        } else {
            page = page - 1
            mPublishRelatedProductAdapter.showFooter(FFApplication.getInstance().resources.getString(R.string.load_again), true)
            ToastUtils.showText(message)
        }
    }

    override fun hideLoadingView() {
        // No more data means the no-data view on the first page and an end-of-list footer on later
        // pages.
        if (page == 1) {
            fragment_publish_related_rvl.visibility = View.GONE
            fragment_publish_no_data.visibility = View.VISIBLE
        } else {
            mPublishRelatedProductAdapter.showFooter(FFApplication.getInstance().resources.getString(R.string.sns_user_center_no_more_prompt), false)
        }
    }

}
