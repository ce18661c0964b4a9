/*
 * Supplies the list row for sub-reviews: isForViewType claims only TopicReview items flagged as
 * sub-reviews, onCreateBaseViewHolder inflates the secondary review layout, and bindData fills it.
 * The bound text reads "creator reply @replyUser: content". The creator name and the "@name" part
 * are each covered by a CommentUSerSpan, which opens that user's profile page when tapped.
 */
package club.daltelio.ui.sns.review

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup

import club.daltelio.R
import club.daltelio.baselibrary.widget.ClickSpanTextView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.ViewHolderCreator
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.review.model.TopicReview

import com.amazonaws.mobile.auth.core.signin.ui.DisplayUtils

import kotlinx.android.synthetic.main.item_review_secondary.*

internal class SecondaryViewHolderCreator : ViewHolderCreator<TopicReview> {
  override fun onCreateBaseViewHolder(parent: ViewGroup): BaseViewHolder<TopicReview> {
    return SecondaryViewHolder(parent)
  }

  override fun isForViewType(item: Any, position: Int): Boolean {
    return item is TopicReview && item.isSubReview
  }

  class SecondaryViewHolder(parent: ViewGroup) : BaseViewHolder<TopicReview>(parent, R.layout.item_review_secondary) {

    override fun bindData(data: TopicReview) {
      tv_time.text = data.time
      val userName = data.creator?.userName
      val secondUserName = data.replyUser?.userName
      val text = "$userName reply @$secondUserName: ${data.content}"
      val spannableString = SpannableString(text)
      userName?.let {
        spannableString.setSpan(
            CommentUSerSpan(data.creator!!.uid),
            0, it.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      secondUserName?.let {
        // 从 "@" 开始，覆盖 "@用户名"
        val start = (userName?.length ?: 0) +7
        val end = start + secondUserName!!.length + 1
        spannableString.setSpan(
            CommentUSerSpan(data.replyUser!!.uid),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      tv_content.text = spannableString
      // Clickable spans only react to taps when the TextView has a link-handling movement method.
      tv_content.movementMethod = ClickSpanTextView.LocalLinkMovementMethod.getInstance()
      // Only the first sub-review under its parent gets 10dp top padding. Padding is set on every
      // bind, so a recycled row reused for a later sub-review goes back to 0.
      val topMargin = data.parentReview?.subReviews?.run {
        if (isNotEmpty() && this[0] == data) {
          DisplayUtils.dp(10)
        } else 0
      } ?: 0
      itemView.setPadding(itemView.paddingLeft, topMargin, itemView.paddingRight, itemView.paddingBottom)
    }
  }

  class CommentUSerSpan(private val userId: Long): ClickableSpan() {
    override fun onClick(widget: View) {
      SnsUserCenterActivity.start(widget.context, userId)
    }

    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      // Names are drawn as plain coloured text without the default link underline.
      ds.isUnderlineText = false
      ds.color = -0xb56f1e
    }

  }
}
