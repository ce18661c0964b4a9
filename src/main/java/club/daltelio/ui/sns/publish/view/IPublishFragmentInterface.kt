/*
 * Lets a caller ask whether the product selection is full and report products being selected or
 * deselected.
 */
package club.daltelio.ui.sns.publish.view

import club.daltelio.ui.sns.index.model.ApiSimpleProduct

interface IPublishFragmentInterface {
    fun isSelectionFull(): Boolean
    fun onProductSelected(product: ApiSimpleProduct)
    fun onProductDeselected(product: ApiSimpleProduct)
}
