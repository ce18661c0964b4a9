/*
 * Recycler adapter for a list of String items; it ignores viewType and creates a
 * CookieShowViewHolder for the parent on every call.
 */
package club.daltelio.ui.debug.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.viewholders.CookieShowViewHolder

class CookieShowAdapter : BaseRecyclerAdapter<String>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return CookieShowViewHolder(parent)
    }

}
