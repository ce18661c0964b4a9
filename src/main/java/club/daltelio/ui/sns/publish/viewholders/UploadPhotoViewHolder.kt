/*
 * Binds the add-photo tile: shows how many photo slots remain out of the limit, and on tap reports
 * a stat event of type 4 with no payload and opens the album route built from the current selected
 * count.
 */
package club.daltelio.ui.sns.publish.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.IBaseView

class UploadPhotoViewHolder(itemView: View, baseView: IBaseView) : RecyclerView.ViewHolder(itemView) {

    var baseView: IBaseView

    init {
        this.baseView = baseView
    }

    fun bind(selectedCount: Int, limit: Int) {
        // The label is the remaining count over the limit; with limit 9 and 3 selected it reads
        // 6/9.
        itemView.findViewById<TextView>(R.id.limit_num).text = "${((limit - selectedCount))}/${limit}"
        itemView.setOnClickListener {
            StatAddEventUtil.reportView(it, 4, baseView, null)
            RouterManager.openUrl(itemView.context, RouterUrlProvider.albumUrl(selectedCount))
        }
    }
}
