/*
 * Binds a second-category SubCategory to a title row. An arrow reflects whether the row is
 * expanded, and a divider sits above every row except the first.
 */
package club.daltelio.ui.categories.adapter

import android.view.View
import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.home.model.SubCategory
import kotlinx.android.synthetic.main.item_category_title.*

class SecondCategoryViewHolder(parent: ViewGroup) : BaseViewHolder<SubCategory>(parent, R.layout.item_category_title) {
    public override fun bindData(data: SubCategory, position: Int) {
        title.text = data.displayName
        val displayStatus = data.displayStatus
        // No expand arrow when there are no third categories or all of them are already shown
        if (ListUtils.isEmpty(data.thirdCategories) || displayStatus == 2) {
            arrow.visibility = View.GONE
        } else {
            arrow.visibility = View.VISIBLE
            // The arrow points up when the row is expanded and down when it is collapsed. Both
            // icons come from string resources.
            arrow.text = itemView.context.getString(if (data.isExpanded) R.string.fa_icon_arrow_up else R.string.fa_icon_arrow_down)
        }
        // Position 0 hides the divider, so the list never opens with a line above its first title.
        divider.visibility = if (position == 0) View.GONE else View.VISIBLE
    }
}
