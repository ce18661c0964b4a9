/*
 * Callbacks for a likes-notification list: row clicks through the base listener, plus taps on the
 * liking user and on the liked note. The likes view holder casts its listener to this interface.
 */
package club.daltelio.ui.message.cflooks.view

import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.message.cflooks.model.SnsMessageLikesModel
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

interface CFLooksMessageLikesInterface :
        BaseRecyclerItemViewClickListener<SnsMessageLikesModel> {
    fun onUserClicked(user: SnsUser)

    fun onNoteClicked(note: SnsNote)
}
