/*
 * Row holder built on the view_suggest_email layout; bindData writes the email string into its
 * email TextView.
 */
package club.daltelio.ui.login

import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class SuggestEmailViewHolder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.view_suggest_email) {
    override fun bindData(data: String) {
        itemView.findViewById<TextView>(R.id.email)!!.text = data
    }
}
