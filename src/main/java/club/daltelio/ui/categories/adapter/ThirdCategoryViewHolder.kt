/*
 * Binds a SubCategory to an image tile showing its image and display name. It uses the
 * single-argument bindData, unlike the title-row holder.
 */
package club.daltelio.ui.categories.adapter

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.home.model.SubCategory
import club.daltelio.utils.ImageUtils
import kotlinx.android.synthetic.main.item_category.*

class ThirdCategoryViewHolder(parent: ViewGroup) : BaseViewHolder<SubCategory>(parent, R.layout.item_category) {
    public override fun bindData(data: SubCategory) {
        // The lazy_load drawable is passed to ImageUtils together with the item's image URL.
        ImageUtils.loadImageSimple(imageView, data.imageUrl, R.drawable.lazy_load)
        textView.text = data.displayName
    }
}
