/*
 * Binds one comment-notification row: the replier's avatar, a sentence naming who commented or
 * replied with those names highlighted, the reply text or a deleted placeholder, its time and the
 * note's cover thumbnail. bindData reads the reply, the original comment and the note from the
 * model. It picks one of four string resources from replyType and from whether the current user
 * owns the note or the original comment, and shows the original-comment block only for replies to
 * comments. Avatar and thumbnail taps go to the holder's click listener, which must be a
 * CFLooksMessageCommentsInterface. The top-level getTagLocation here is also used by the likes
 * holder to find a name inside the built sentence.
 */
package club.daltelio.ui.message.cflooks.viewholder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.message.cflooks.view.CFLooksMessageCommentsInterface
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.ImageUtils

class CFLooksMessageCommentsViewHolder(parent: ViewGroup) :
        BaseViewHolder<SnsMessageCommentModel>(parent, R.layout.cflooks_message_comment_item) {

    /**
     * Casts the holder's shared click listener to the comments interface; the adapter must have
     * set a listener that implements it, or the cast throws.
     */
    private fun onAvatarClick(viewHolder: CFLooksMessageCommentsViewHolder ,user: SnsUser, view: View) {
        (viewHolder.mRecyclerItemViewClickListener as CFLooksMessageCommentsInterface).onUserClicked(user)
    }

    private fun onNoteClick(viewHolder: CFLooksMessageCommentsViewHolder, note: SnsNote, view: View) {
        (viewHolder.mRecyclerItemViewClickListener as CFLooksMessageCommentsInterface).onNoteClicked(note)
    }

    /**
     * Runs on every bind, including for recycled holders, so texts and click handlers are set
     * again from the current model each time.
     */
    override fun bindData(data: SnsMessageCommentModel) {
        super.bindData(data)
        val ctx = itemView.context
        val noteModel = data.note
        val originReviewModel = data.orignReview
        val replyReviewModel = data.replyReview
        val replyType = data.replyType   //0.回复笔记  1.回复评论
        val replyReviewModelContent = replyReviewModel?.content
        val replyReviewModelCreator = replyReviewModel?.creator
        val replyReviewModelReplyUser = replyReviewModel?.replyUser
        val replyReviewModelStatus = replyReviewModel?.status
        val replyReviewModelTimeTemp = replyReviewModel?.time

        // 原评论数据
        val originReviewModelContent = originReviewModel?.content
        val originReviewModelStatus = originReviewModel?.status
        val originReviewModelCreator = originReviewModel?.creator
        //user
        val userAvatar = replyReviewModelCreator?.avatar
        val userName = replyReviewModelCreator?.userName
        // 点击头像
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setAvatar(userAvatar, userName)
        // The lambda captures this row's reply creator, so a tap on a row with no creator does
        // nothing.
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener({
            if (replyReviewModelCreator != null) onAvatarClick(this, replyReviewModelCreator, it)
        })

        // 评论的名字和其他文字 名字占几个字符，起点是哪里，终点是哪里
        val nameAndOter: SpannableString?
        when (replyType) {
            0 -> {
                // If the note owner's uid equals the logged-in user id from CookieHelper, the
                // your-post string takes only the replier's name. Otherwise the other-post string
                // takes both names and both get coloured. When there is no note, null is compared
                // against the current id.
                if (CookieHelper.getUserId() == noteModel?.uid) {
                    // 笔记为自己所属时
                    val s = ctx.resources.getString(R.string.comments_your_post, userName)
                    // A null user name becomes an empty tag, which getTagLocation maps to a
                    // zero-length span at 0.
                    val userNameLocation = getTagLocation(userName ?: "", s)
                    nameAndOter = SpannableString(s)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), userNameLocation.start, userNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    // 笔记为其他红人所属时
                    val s = ctx.resources.getString(R.string.comments_other_post, userName, noteModel?.userName ?: "")
                    val userNameLocation = getTagLocation(userName ?: "", s)
                    // indexOf finds only the first match, so if both names are identical, both
                    // spans cover the first occurrence.
                    val otherUserNameLocation = getTagLocation(noteModel?.userName ?: "", s)
                    nameAndOter = SpannableString(s)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), userNameLocation.start, userNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), otherUserNameLocation.start, otherUserNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // A reply to a note has no original comment to show, so that block is hidden.
                itemView.findViewById<LinearLayout>(R.id.cflooks_message_comments_item_comments_orign).visibility = View.GONE

            }
            1 -> {
                // Same choice as for notes, but ownership is judged by the creator of the original
                // comment.
                if (CookieHelper.getUserId() == originReviewModelCreator?.uid) {
                    // 评论为自己所属时
                    val s = ctx.resources.getString(R.string.reply_your_comments, userName)
                    val userNameLocation = getTagLocation(userName ?: "", s)
                    nameAndOter = SpannableString(s)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), userNameLocation.start, userNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                } else {
                    // 评论为其他红人所属时
                    val s = ctx.resources.getString(R.string.reply_other_comments, userName, originReviewModelCreator?.userName ?: "")
                    val userNameLocation = getTagLocation(userName ?: "", s)
                    val otherUserNameLocation = getTagLocation(originReviewModelCreator?.userName ?: "", s)
                    nameAndOter = SpannableString(s)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), userNameLocation.start, userNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), otherUserNameLocation.start, otherUserNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // 回复评论时，显示原评论;显示原评论的内容；显示原评论是否已经被删除
                itemView.findViewById<LinearLayout>(R.id.cflooks_message_comments_item_comments_orign).visibility = View.VISIBLE
                // A status of 9 swaps in the deleted-comment string. A null or any other status
                // shows the original content.
                if (originReviewModelStatus != null && originReviewModelStatus == 9) {
                    // 原评论已删除
                    itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_orign_content).text = ctx.resources.getString(R.string.comments_have_been_deleted)
                } else {
                    // 显示原评论的内容
                    itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_orign_content).text = originReviewModelContent
                }
            }
            else -> nameAndOter = null
        }

        // nameAndOter is null for any replyType other than 0 or 1, which clears this text.
        itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_name_and_other).text = nameAndOter

        // 时间
        itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_time).text = replyReviewModelTimeTemp

        // 评论的内容
        if (replyReviewModelStatus != null && replyReviewModelStatus == 9) {
            // 评论已经被删除
            itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_content).text = ctx.resources.getString(R.string.comments_have_been_deleted)
        } else {
            // 评论未删除
            itemView.findViewById<TextView>(R.id.cflooks_message_comments_item_comments_content).text = replyReviewModelContent
        }
        // 笔记缩略图
        val rightImage = itemView.findViewById<FrescoImageView>(R.id.cflooks_message_comments_item_right_img)
        // When the model has no note, the cover URL passed to ImageUtils is null.
        ImageUtils.loadImage(rightImage, noteModel?.getCoverImageUrl(), false, R.color.white)
        // 点击笔记缩略图
        itemView.findViewById<FrameLayout>(R.id.cflooks_message_comments_item_right).setOnClickListener {
            // The tap handler is set on the whole thumbnail frame and does nothing when the model
            // has no note.
            if (noteModel != null) onNoteClick(this, noteModel, it)
        }
    }
}
/**
 * Finds the first occurrence of tagStr in contentStr as a start-inclusive, end-exclusive range for
 * setSpan. For example, "Ann" in "Ann replied" gives start 0 and end 0 + 3 = 3. An empty tag gives
 * start 0 and end 0.
 */
fun getTagLocation(tagStr: String, contentStr: String): LocationModel {
    val obj = LocationModel()
    obj.start = contentStr.indexOf(tagStr)
    obj.end = obj.start + tagStr.length
    return obj
}
