/*
 * Reuses the shared video-note holder's binding and then shows the more-options frame only for
 * notes whose uid equals the current user id from CookieHelper.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder

class SnsUserCenterVideoViewHolder(parent: ViewGroup) : SnsVideoViewHolder(parent) {

    override fun bindData(data: SnsNote) {
        val itemView = itemView
        // The parent class binds first, so the visibility below overrides anything it set on the
        // more-options frame.
        super.bindData(data)

        if (data.uid == CookieHelper.getUserId()) {
            itemView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.VISIBLE
        } else {
            itemView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.GONE
        }
    }
}
