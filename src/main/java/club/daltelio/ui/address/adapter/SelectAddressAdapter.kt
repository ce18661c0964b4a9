/*
 * Shows a list of strings under sticky headers that group rows by their first character. Each row
 * is drawn by a city item holder and marked when it equals the stored keyword. setKeyword only
 * stores the value and does not refresh the list, so the highlight changes on the next bind.
 */
package club.daltelio.ui.address.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.selectcity.viewholders.SelectCityHeaderViewHolder
import club.daltelio.ui.selectcity.viewholders.SelectCityItemViewHolder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class SelectAddressAdapter :
    BaseRecyclerAdapter<String>(), StickyRecyclerHeadersAdapter<SelectCityHeaderViewHolder> {

    private var keyword = ""

    override fun onBindViewHolder(holder: BaseViewHolder<String>, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is SelectCityItemViewHolder) {
            // Marks only exact, case-sensitive matches against the keyword.
            val country = data[position]
            holder.updateItem(country, country == keyword)
        }
    }

    /**
     * The header id is the first character's code, so "Berlin" gives 66 and next rows sharing that
     * initial share a header; every entry must be non-empty.
     */
    override fun getHeaderId(position: Int): Long = data[position][0].code.toLong()

    override fun onBindHeaderViewHolder(holder: SelectCityHeaderViewHolder?, position: Int) {
        holder?.bindData(data[position][0].toString())
    }

    override fun onCreateHeaderViewHolder(group: ViewGroup?): SelectCityHeaderViewHolder {
        return SelectCityHeaderViewHolder(group!!)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return SelectCityItemViewHolder(parent)
    }

    fun setKeyword(s: String?) {
        // Null is stored as the empty string.
        keyword = s ?: ""
    }
}
