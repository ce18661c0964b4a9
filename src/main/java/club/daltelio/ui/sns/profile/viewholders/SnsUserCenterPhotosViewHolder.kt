/*
 * Reuses the shared picture-note holder's binding and then shows the more-options frame only when
 * the note's uid equals the current user id from CookieHelper.
 */
package club.daltelio.ui.sns.profile.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder

class SnsUserCenterPhotosViewHolder(parent: ViewGroup) : SnsPhotosViewHolder(parent) {

    override fun bindData(data: SnsNote) {
        // The parent class binds first, so the visibility set below is the last write to the
        // more-options frame and wins.
        super.bindData(data)
        if (data.uid == CookieHelper.getUserId()) {
            containerView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.VISIBLE
        } else {
            containerView.findViewById<FrameLayout>(R.id.sns_note_item_fl_more).visibility = View.GONE
        }
    }
}
