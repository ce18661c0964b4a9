/*
 * Lists SnsUser entries for new fans. Every row is a CFLooksMessageNewFansViewHolder, whatever the
 * viewType, and storage is inherited from BaseRecyclerAdapter.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.viewholder.CFLooksMessageNewFansViewHolder
import club.daltelio.ui.sns.profile.model.SnsUser

class CFLooksMessageNewFansAdapter : BaseRecyclerAdapter<SnsUser>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsUser> =
            CFLooksMessageNewFansViewHolder(parent)
}
