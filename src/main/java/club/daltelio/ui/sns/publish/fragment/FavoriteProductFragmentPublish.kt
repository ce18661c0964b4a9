/*
 * Fills the related-product grid from favorites by building a FavoriteProductFragmentService with
 * this fragment, and shows a favorites-specific empty-list prompt.
 */
package club.daltelio.ui.sns.publish.fragment

import club.daltelio.R
import club.daltelio.ui.sns.publish.dataservice.BasePublishFragmentService
import club.daltelio.ui.sns.publish.dataservice.FavoriteProductFragmentService

/**
 * desc：favorite页
 */
class FavoriteProductFragmentPublish: BasePublishRelatedProductFragment() {

    override fun getService(): BasePublishFragmentService = FavoriteProductFragmentService(this)

    override fun getEmptyPrompt(): String = resources.getString(R.string.favorite_no_data_prompt)

}
