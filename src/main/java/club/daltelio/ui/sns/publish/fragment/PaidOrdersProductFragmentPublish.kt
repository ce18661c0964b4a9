/*
 * Fills the related-product grid from paid orders by building a PaidOrdersProductFragmentService
 * with this fragment, and shows an order-specific empty-list prompt.
 */
package club.daltelio.ui.sns.publish.fragment

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.BasePublishFragmentService
import club.daltelio.ui.sns.publish.dataservice.PaidOrdersProductFragmentService

/**
 * desc：paid orders页
 */
class PaidOrdersProductFragmentPublish: BasePublishRelatedProductFragment() {

    override fun getService(): BasePublishFragmentService = PaidOrdersProductFragmentService(this)

    override fun getEmptyPrompt(): String = resources.getString(R.string.order_no_data_prompt)

}
