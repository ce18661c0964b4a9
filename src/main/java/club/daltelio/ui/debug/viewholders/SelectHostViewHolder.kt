/*
 * Shows one host choice as its name followed by the host in parentheses.
 */
package club.daltelio.ui.debug.viewholders

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.debug.model.HostModel

/**
 * Description: Host 选择展示 item 的 ViewHolder
 *
 */
class SelectHostViewHolder(parent: ViewGroup) : BaseViewHolder<HostModel>(parent, R.layout.dialog_debug_select_host_item) {

    @SuppressLint("SetTextI18n")
    override fun bindData(data: HostModel) {
        super.bindData(data)
        // For name "dev" and host "h1" the item reads "dev(h1)"; the lint suppression above covers
        // this built-up text.
        itemView.findViewById<TextView>(R.id.select_host_item_txt).text = "${data.name}(${data.host})"
    }
}
