/*
 * Lists search matches as plain rows. setResults copies the given list and redraws, each row is
 * bound with its selected flag off, and a tap hands that row's name to the view's onItemSelected.
 */
package club.daltelio.ui.selectcity.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.ui.selectcity.SelectCityContract
import club.daltelio.ui.selectcity.viewholders.SelectCityItemViewHolder

class SearchAdapter(private var view: SelectCityContract.View) : RecyclerView.Adapter<SelectCityItemViewHolder>() {

    private val results = arrayListOf<String>()

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter until
     * this is called again.
     */
    fun setResults(list: ArrayList<String>) {
        results.clear()
        results.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SelectCityItemViewHolder, position: Int) {
        holder.run {
            updateItem(results[position], false)
            itemView.setOnClickListener { onItemClick(position) }
        }
    }

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCityItemViewHolder {
        return SelectCityItemViewHolder(parent)
    }

    private fun onItemClick(position: Int) {
        view.onItemSelected(results[position])
    }

}
