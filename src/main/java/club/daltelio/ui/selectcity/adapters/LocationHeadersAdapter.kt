/*
 * Shows a flat list of names in a RecyclerView with sticky headers that group consecutive names by
 * their first character. setData replaces the list and records which name is drawn as selected.
 * The sticky-header library asks getHeaderId for each position, starts a new header where the id
 * changes, and binds it with that first character. Tapping a row passes its name to the view's
 * onItemSelected. Every name must be non-empty, because both header methods read index 0.
 */
package club.daltelio.ui.selectcity.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.viewholders.SelectCityHeaderViewHolder
import club.daltelio.ui.selectcity.viewholders.SelectCityItemViewHolder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class LocationHeadersAdapter(private var view: SelectCityContract.View) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private val headers = arrayListOf<String>()
    /**
     * Each row whose name equals this value is drawn as selected.
     */
    private var selectName = ""

    private fun getItemAt(position: Int) = headers[position]

    fun setData(list: List<String>, selectName: String) {
        this.selectName = selectName
        headers.clear()
        headers.addAll(list)
        notifyDataSetChanged()
    }

    fun getHeaders(): List<String> = headers

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val header = holder as? SelectCityHeaderViewHolder
        header?.bindData(headers[position][0].toString())
    }

    override fun getItemCount(): Int = headers.size

    /**
     * Derived from the name's hash, so two equal names get the same id.
     */
    override fun getItemId(position: Int) = getItemAt(position).hashCode().toLong()


    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return SelectCityHeaderViewHolder(parent)
    }


    // Items are grouped under a header by their first letter
    override fun getHeaderId(position: Int): Long = getItemAt(position)[0].toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? SelectCityItemViewHolder
        viewHolder?.let {
            val name = getItemAt(position)
            it.updateItem(name, name == selectName)
            // The listener captures the position at bind time and looks up the name only when the
            // row is tapped.
            it.itemView.setOnClickListener { onItemClick(position) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectCityItemViewHolder(parent)
    }

    private fun onItemClick(position: Int) {
        view.onItemSelected(getItemAt(position))
    }


}
