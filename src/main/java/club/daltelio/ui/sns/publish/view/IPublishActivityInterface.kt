package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.view.IBaseView

/**
 * Screen-side callbacks for the publish page.
 */
interface IPublishActivityInterface : IBaseView {

    fun refreshPreview()

    fun removeImageAt(position: Int)

    fun refreshProductList()

    fun updatePublishState(canPublish: Boolean, modeParamsValid: Boolean)

    fun showLoading()

    fun dismissLoading()

    fun getSelectedIndexes(): List<Int>
}
