/*
 * Click callbacks that a comment-notification list host implements: row clicks through the base
 * listener, plus taps on the commenting user and on the commented note.
 */
package club.daltelio.ui.message.cflooks.view

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.message.cflooks.model.SnsMessageCommentModel
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface CFLooksMessageCommentsInterface :
        BaseRecyclerItemViewClickListener<SnsMessageCommentModel> {
    fun onUserClicked(user: SnsUser)

    fun onNoteClicked(note: SnsNote)
}
