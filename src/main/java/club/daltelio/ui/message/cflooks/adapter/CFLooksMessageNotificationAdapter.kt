/*
 * Backs the notifications screen's RecyclerView with SnsMessageNotificationsModel items. Every row
 * is a CFLooksMessageNotificaitonsViewHolder, and clearing, appending and the empty view all come
 * from BaseRecyclerAdapter.
 */
package club.daltelio.ui.message.cflooks.adapter

import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.message.cflooks.model.SnsMessageNotificationsModel
import club.daltelio.ui.message.cflooks.viewholder.CFLooksMessageNotificaitonsViewHolder

class CFLooksMessageNotificationAdapter : BaseRecyclerAdapter<SnsMessageNotificationsModel>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SnsMessageNotificationsModel> =
            CFLooksMessageNotificaitonsViewHolder(parent)
}
