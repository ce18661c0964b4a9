/*
 * Declares the presenter and view roles for a paged note list in the user center. The view
 * supplies the paging inputs (page index, page size, user id, list mode). It receives results
 * through showNotes, showNoteLists, showEmptyView and the update methods. The presenter loads,
 * deletes, likes and follows.
 */
package club.daltelio.ui.sns.profile.contract

import android.app.Activity

import club.daltelio.baselibrary.presenter.IPresenter
import club.daltelio.baselibrary.view.IBaseMVPView
import club.daltelio.ui.sns.common.presenters.IDeletePresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.model.SnsUser

class BaseSnsUserCenterListFragmentContract {

    interface Presenter : IPresenter<View> {
        fun loadData()
        /**
         * The shown fragment calls this with its full loaded note list right after clearing its
         * adapter, when the list mode is switched.
         */
        fun updateNotes(noteList: List<SnsNote>?)
        fun deleteNote(
            activity: Activity,
            snsNote: SnsNote,
            listener: IDeletePresenter.IOnDeleteStatusChangedListener
        )

        fun followUser(
            activity: Activity,
            snsUser: SnsUser,
            follow: Boolean,
            listener: IFollowPresenter.IOnFollowStatusChangedListener
        )

        fun likeNote(snsNote: SnsNote)
    }

    interface View : IBaseMVPView<Presenter> {
        fun onNoMoreData()
        fun updateNoteStatus(note: SnsNote)
        fun updateNote(note: SnsNote)
        fun showNotes(snsNotes: List<SnsNote>)
        fun getPageSize(): Int
        fun getUserId2(): Long
        fun getPageIndex(): Int
        fun getListMode(): Int
        fun showEmptyView()
        fun showNoteLists(snsNotes: List<List<SnsNote>>)
    }
}
