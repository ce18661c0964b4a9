/*
 * Extends the recycler item click listener with a fullness check and add and remove callbacks;
 * PublishRelatedProductViewHolder casts its listener to this type.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.baselibrary.widget.recyclerview.RecyclerItemViewClickListener
import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface IPublishRelatedProductInterface : RecyclerItemViewClickListener<Any> {
    fun isSelectionFull(): Boolean
    fun onProductAdded(product: ApiSimpleProduct)
    fun onProductRemoved(product: ApiSimpleProduct)
}
