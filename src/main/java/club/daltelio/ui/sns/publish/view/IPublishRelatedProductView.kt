/*
 * Extends IBaseView with paging queries, showing a product list or a text message, and hiding the
 * loading view.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface IPublishRelatedProductView : IBaseView {
    fun showProducts(products: List<ApiSimpleProduct>)
    fun getPageSize(): Int
    fun getPageIndex(): Int
    fun hideLoadingView()
    fun showMessage(text: String)
}
