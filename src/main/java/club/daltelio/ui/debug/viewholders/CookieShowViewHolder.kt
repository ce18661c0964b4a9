/*
 * Shows one cookie string as a key and a value in two text views.
 */
package club.daltelio.ui.debug.viewholders

import android.view.ViewGroup
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

/**
 * Description: Cookie 展示 item 的 ViewHolder
 *
 */
class CookieShowViewHolder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.cookie_show_item) {

    override fun bindData(data: String) {
        super.bindData(data)
        try {
            // With limit 2 the split happens only at the first '=', so "a=b=c" gives key "a" and
            // value "b=c". Text without '=' gives one part: strings[1] throws and is caught here,
            // and the key stays shown.
            val strings = data.split("=", limit = 2)
            itemView.findViewById<TextView>(R.id.cookie_show_item_txt_key).text = strings[0]
            itemView.findViewById<TextView>(R.id.cookie_show_item_txt_valus).text = strings[1]
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
