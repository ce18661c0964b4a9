/*
 * Contract for sending a like request about a note.
 */
package club.daltelio.ui.sns.common.presenters

import club.daltelio.ui.sns.index.model.SnsNote

interface ILikePresenter {
    fun like(snsNote: SnsNote)
}
