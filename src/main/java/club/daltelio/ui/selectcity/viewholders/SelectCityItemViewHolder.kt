/*
 * Shows one city row; it does not override bindData, so callers use updateItem to set the name and
 * the view's selected state together.
 */
package club.daltelio.ui.selectcity.viewholders

import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

import kotlinx.android.synthetic.main.select_city_item_view.view.*

class SelectCityItemViewHolder(parent:ViewGroup): BaseViewHolder<String>(parent, R.layout.select_city_item_view) {
    fun updateItem(data:String, selected:Boolean){
        itemView.item.text = data
        itemView.item.isSelected = selected
    }
}
