/*
 * Recycler adapter for suggested email strings. Each row holder it creates gets a click listener
 * that passes that row's string to the callback given to the constructor.
 */
package club.daltelio.ui.login

import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class SuggestEmailAdapter(private val onSuggestionSelect: (String) -> Unit) : BaseRecyclerAdapter<String>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return SuggestEmailViewHolder(parent).apply {
            // The row data is force-unwrapped before the callback is invoked.
            setOnItemViewClickListener { data: String?, view: View?, pos: Int ->
                onSuggestionSelect(data!!)
            }
        }
    }
}
