/*
 * Binds a comment row: the creator's user name followed by a colon, then the comment content.
 */
package club.daltelio.ui.sns.index.viewholders

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView

import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.sns.review.model.TopicReview

class SnsNoteCommentsListViewHolder(parent: ViewGroup) : BaseViewHolder<TopicReview>(parent, R.layout.sns_note_comments_list_item) {

    @SuppressLint("SetTextI18n")
    override fun bindData(data: TopicReview) {
        super.bindData(data)
        val user = data.creator
        val content = data.content


        // If the creator is null, the safe call yields null and Kotlin string concatenation prints
        // it, giving "null:".
        itemView.findViewById<TextView>(R.id.sns_note_comments_item_name).text = user?.userName + ":"
        itemView.findViewById<TextView>(R.id.sns_note_comments_item_content).text = content
    }
}
