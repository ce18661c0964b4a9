/*
 * Binds one like-notification row: the liker's avatar, a sentence with the liker's name
 * highlighted, a relative time and the liked note's cover thumbnail. It reuses getTagLocation from
 * the comments holder to place the highlight. Avatar and thumbnail taps go to the holder's click
 * listener, cast to CFLooksMessageLikesInterface, and taps are skipped when the user or the note
 * is null.
 */
package club.daltelio.ui.message.cflooks.viewholder

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.utils.DateUtil
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.message.cflooks.view.CFLooksMessageLikesInterface
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.ImageUtils

class CFLooksMessageLikesViewHolder(parent: ViewGroup)
    : BaseViewHolder<SnsMessageLikesModel>(parent, R.layout.cflooks_message_likes_item) {

    /**
     * The null check sits here rather than in the click lambda. The listener must implement the
     * likes interface, or the cast throws.
     */
    private fun onAvatarClick(user: SnsUser?, viewHolder: CFLooksMessageLikesViewHolder, view: View) {
        if (user != null) {
            (viewHolder.mRecyclerItemViewClickListener as CFLooksMessageLikesInterface).onUserClicked(user)
        }
    }

    private fun onNoteClick(note: SnsNote?, viewHolder: CFLooksMessageLikesViewHolder, view: View) {
        if (note != null) {
            (viewHolder.mRecyclerItemViewClickListener as CFLooksMessageLikesInterface).onNoteClicked(note)
        }
    }

    /**
     * Silences lint's StringFormatInvalid check for the getString call with liked_your_post below.
     */
    @SuppressLint("StringFormatInvalid")
    override fun bindData(data: SnsMessageLikesModel) {
        super.bindData(data)
        val ctx = itemView.context
        val user = data.user
        val note = data.note
        val create_at = data.create_at
        //user
        val userName = user?.userName
        val userAvatar = user?.avatar
        // 点击头像
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setAvatar(userAvatar, userName)
        itemView.findViewById<RoundAvatarView>(R.id.avatar).setOnClickListener({
            onAvatarClick(user, this, it)
        })

        // 姓名和点赞的文字


        val s = ctx.resources.getString(R.string.liked_your_post, userName)
        // A null user name gives an empty tag and so a zero-length span at 0; otherwise the first
        // occurrence of the name is coloured.
        val userNameLocation = getTagLocation(userName ?: "", s)
        val nameAndOter = SpannableString(s)
        nameAndOter.setSpan(ForegroundColorSpan(ctx.resources.getColor(R.color.color_333333)), userNameLocation.start, userNameLocation.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        itemView.findViewById<TextView>(R.id.cflooks_message_likes_item_name_and_other).text = nameAndOter

        // 显示时间
        itemView.findViewById<TextView>(R.id.cflooks_message_likes_item_time).text = if (create_at != null) DateUtil.formatRelativeTime(create_at, FFApplication.instance) else ""

        // 点赞笔记的缩略图
        val rightImage = itemView.findViewById<FrescoImageView>(R.id.cflooks_message_likes_item_right_img)
        // The note may be null, and then the cover URL passed to ImageUtils is null.
        ImageUtils.loadImage(rightImage, note?.getCoverImageUrl(), false, R.color.white)
        //  点击笔记缩略图
        itemView.findViewById<FrameLayout>(R.id.cflooks_message_likes_item_right).setOnClickListener {
            // A handler is attached again on every bind and captures the current row's note, so
            // recycled holders never open a previous row's note.
            onNoteClick(note, this, it)
        }


    }

}
