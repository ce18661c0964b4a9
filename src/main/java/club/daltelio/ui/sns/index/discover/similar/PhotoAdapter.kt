/*
 * Recycler adapter for the similar-photos list: every item, whatever its view type, gets a new
 * SnsPhotosViewHolder built on the given parent.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder

class PhotoAdapter : BaseRecyclerAdapter<SnsNote>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsNote> {
        return SnsPhotosViewHolder(parent)
    }
}
