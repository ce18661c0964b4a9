/*
 * Shows a list of CountryCode items, creating a LanguageSelectCountryViewHolder for every view
 * type; storing and binding the items is left to BaseRecyclerAdapter.
 */
package club.daltelio.ui.splash.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.splash.viewholders.LanguageSelectCountryViewHolder

class LanguageSelectCountryAdapter : BaseRecyclerAdapter<CountryCode>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CountryCode> {
        return LanguageSelectCountryViewHolder(parent)
    }
}
