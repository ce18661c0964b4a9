/*
 * Hosts an arbitrary View, supplied as the item data, inside the row.
 */
package club.daltelio.ui.sns.index.viewholders

import android.view.View
import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class TipLayoutViewHolder(parent: ViewGroup) : BaseViewHolder<View>(parent, R.layout.sns_tip_layout) {
    override fun bindData(data: View) {
        super.bindData(data)
        if (itemView is ViewGroup) {
            (itemView as ViewGroup).removeAllViews()
            // Android allows a view only one parent, so the view is detached from any earlier row
            // before it is added here.
            if (data.parent != null){
                (data.parent as ViewGroup).removeView(data)
            }
            (itemView as ViewGroup).addView(data)

        }
    }
}
