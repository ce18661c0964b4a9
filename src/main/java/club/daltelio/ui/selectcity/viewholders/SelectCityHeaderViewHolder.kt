/*
 * Shows a section header row in the city list: bindData runs the base binding first, then puts the
 * header string into header_item.
 */
package club.daltelio.ui.selectcity.viewholders

import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

import kotlinx.android.synthetic.main.select_city_header_view.*

class SelectCityHeaderViewHolder(parent:ViewGroup): BaseViewHolder<String>(parent, R.layout.select_city_header_view) {
    override fun bindData(data: String) {
        super.bindData(data)
        header_item.text = data
    }
}
