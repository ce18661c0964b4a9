/*
 * Deletes a note only after the user confirms a dialog, then reports the server's answer to an
 * optional listener. deleteNote2 opens the dialog, and the positive button sends the note id to
 * the delete endpoint. A response code of 200 calls onDeleteSucceeded with the same note, while
 * any other code calls onDeleteFailed.
 */
package club.daltelio.ui.sns.common.presenters

import android.app.Activity
import club.daltelio.R
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.utils.DialogHelper

class DeletePresenter(context: Activity) :IDeletePresenter {
    private val activity =context

    private fun showDeleteDialog(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
        DialogHelper.showDialog(activity, activity.getString(R.string.delete_tip),
            activity.getString(R.string.delete),
            activity.getString(R.string.update_cancel), object : DialogHelper.DialogCallback {
                override fun onPositive() {
                    performDelete(note,listener)
                }

                // Cancelling closes the dialog without sending a request or calling the listener.
                override fun onNegative() {

                }

            })
    }

    private fun performDelete(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
        val params = HashMap<String, Any>()
        params["noteId"] = note.noteId

        BaseRetrofit.getRetrofit().create(ISnsDataService::class.java)
            .deleteNote(params)
            .subscribe({
                if (it.code == 200) {
                    listener?.onDeleteSucceeded(note)
                } else {
                    listener?.onDeleteFailed()
                }
            }, {
                // A thrown error reaches neither listener method, so callers get no callback in
                // that case.
                onDeleteError(it)
            })
    }

    // Errors are ignored.
    private fun onDeleteError(it: Throwable) {

    }

    override fun deleteNote2(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
        showDeleteDialog(note,listener)
    }

}
