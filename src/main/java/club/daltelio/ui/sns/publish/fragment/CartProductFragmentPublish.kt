/*
 * Fills the related-product grid from the cart by building a CartProductFragmentService with this
 * fragment, and shows a cart-specific empty-list prompt.
 */
package club.daltelio.ui.sns.publish.fragment

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.BasePublishFragmentService
import club.daltelio.ui.sns.publish.dataservice.CartProductFragmentService

/**
 * desc：cart页
 */
class CartProductFragmentPublish: BasePublishRelatedProductFragment() {

    override fun getService(): BasePublishFragmentService = CartProductFragmentService(this)

    override fun getEmptyPrompt(): String = resources.getString(R.string.cart_no_data_prompt)

}
