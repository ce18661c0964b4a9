/*
 * Shows a flat list of SubCategory items. Second categories appear as title rows and all other
 * items appear as image tiles.
 */
package club.daltelio.ui.categories.adapter

import club.daltelio.baselibrary.widget.recyclerview.BaseMultiTypeAdapter
import club.daltelio.ui.home.model.SubCategory

class CategoryAdapter(data: List<SubCategory>) : BaseMultiTypeAdapter(data) {
    init {
        creatorManager.addCreator(SecondCategoryViewHolderCreator())
        creatorManager.addCreator(ThirdCategoryViewHolderCreator())
    }
}
