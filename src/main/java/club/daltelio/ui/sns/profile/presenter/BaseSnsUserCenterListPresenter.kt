/*
 * Turns each page of notes into view calls for the user-center lists. Subclasses fetch a page and
 * pass its note list to showNotes, which picks between the empty view, rendering plus the
 * no-more-data signal, and the error text, then hands the notes to updateNotes. updateNotes routes
 * by the view's list mode, either pairing notes into rows or pushing single note updates. Follow,
 * like and delete go to a new helper presenter on each call. The view supplies the page index,
 * page size and list mode that these steps read.
 */
package club.daltelio.ui.sns.profile.presenter

import android.app.Activity

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.ui.sns.common.presenters.DeletePresenter
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IDeletePresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.LikePresenter
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract
import club.daltelio.ui.sns.profile.model.SnsUser

abstract class BaseSnsUserCenterListPresenter(view: BaseSnsUserCenterListFragmentContract.View) :
    BasePresenter<BaseSnsUserCenterListFragmentContract.View>(view),
    BaseSnsUserCenterListFragmentContract.Presenter {

    /**
     * Response code that subclasses compare against in their filter steps to trigger the empty or
     * no-more-data views; reachable only through getSuccessCode().
     */
    private val successCode: Int = 51003

    protected fun getSuccessCode(): Int = successCode

    /**
     * Null data shows the net_error text through evaluateScript instead of rendering an
     * empty page.
     */
    protected fun showNotes(data: List<SnsNote>?) {
        val pageNo = view.getPageIndex()
        if (data != null) {
            // Called for every non-null list, empty ones included, before the paging checks below.
            view.showNotes(data)
            // Example with page size 10: page 1 with 0 notes shows the empty view only; a page
            // with 7 notes is passed to updateNotes and, since 7 < 10, onNoMoreData follows; page
            // 2 with 0 notes also ends in onNoMoreData.
            if (pageNo == 1 && data.isEmpty()) {
                view.showEmptyView()
            } else {
                updateNotes(data)
                if (data.size < view.getPageSize()) {
                    view.onNoMoreData()
                }
            }
        } else {
            if (view != null) {
                view?.evaluateScript(FFApplication.instance.resources.getString(R.string.net_error))
            }
        }
    }

    override fun followUser(
        activity: Activity,
        snsUser: SnsUser,
        isFollowed: Boolean,
        followStatusChangedListener: IFollowPresenter.IOnFollowStatusChangedListener
    ) {
        // A new FollowPresenter bound to the given activity is built per call, and the listener
        // gets the outcome.
        FollowPresenter(activity).follow(snsUser, isFollowed, followStatusChangedListener)
    }

    override fun likeNote(snsNote: SnsNote) {
        // A new LikePresenter per like; nothing is kept between calls.
        val presenter = LikePresenter()
        presenter.like(snsNote)
    }

    override fun updateNotes(notes: List<SnsNote>?) {
        // 100: notes shown in rows of two; 200: notes updated one by one
        when (view.getListMode()) {
            100 -> view.showNoteLists(toRows(notes))
            200 -> {
                // In row mode null becomes no rows through toRows; here null just means there is
                // nothing to update.
                if (notes == null) {
                    return
                }
                notes.forEach { note ->
                    if (note.noteType == 1) {
                        view.updateNoteStatus(note)
                    } else if (note.noteType == 2) {
                        view.updateNote(note)
                    }
                }
            }
        }
    }

    override fun deleteNote(activity: Activity, note: SnsNote, iOnDeleteStatusChangedListener: IDeletePresenter.IOnDeleteStatusChangedListener) {
        // As with follow and like, a new DeletePresenter is created for each delete, bound to the
        // caller's activity.
        val presenter = DeletePresenter(activity)
        presenter.deleteNote2(note, iOnDeleteStatusChangedListener)
    }

    /**
     * Pairs consecutive notes into rows of at most two: 5 notes give rows [0,1], [2,3], [4], so an
     * odd count leaves one note in the last row. Null input yields an empty list.
     */
    private fun toRows(list: List<SnsNote>?): List<List<SnsNote>> {
        if (list == null) {
            return ArrayList()
        }
        val rowList = ArrayList<List<SnsNote>>()
        for (i in list.indices step 2) {
            val tmpList = ArrayList<SnsNote>()
            tmpList.add(list[i])
            if (i + 1 < list.size) {
                tmpList.add(list[i + 1])
            }
            rowList.add(tmpList)
        }
        return rowList
    }
}
