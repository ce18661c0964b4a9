/*
 * Contract for deleting a note, with a listener told of success, carrying the note, or of failure.
 */
package club.daltelio.ui.sns.common.presenters

import club.daltelio.ui.sns.index.model.SnsNote

interface IDeletePresenter {
    fun deleteNote2(note: SnsNote, listener: IOnDeleteStatusChangedListener?)

    interface IOnDeleteStatusChangedListener {
        fun onDeleteSucceeded(note: SnsNote)
        fun onDeleteFailed()
    }
}
