/*
 * Same shape as the country list adapter but for a dialog: it holds CountryCode items and builds a
 * SelectCountryDialogViewHolder for every row, ignoring viewType.
 */
package club.daltelio.ui.setting.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.setting.viewholders.SelectCountryDialogViewHolder

class SelectCountryDialogAdapter : BaseRecyclerAdapter<CountryCode>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CountryCode> {
        return SelectCountryDialogViewHolder(parent)
    }
}
