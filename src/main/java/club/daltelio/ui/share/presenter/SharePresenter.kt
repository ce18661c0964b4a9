/*
 * Sends a share report for a note. The note id is put in a request map and posted through
 * ShareApi.shareReport, and the response or error is passed on to a private handler.
 */
package club.daltelio.ui.share.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.ui.share.ShareApi
import java.util.HashMap

class SharePresenter{
    /**
     * The Disposable returned by subscribe is not kept, so lint's CheckResult warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun reportNoteShare(noteId: Long){
        val map = HashMap<String, Any>()
        map["noteId"] = noteId
        BaseRetrofit.getRetrofit().create(ShareApi::class.java).shareReport(map)
            .subscribe({
                onShareReported(it)
            }, {
                onShareReportError(it)
            })
    }

    private fun onShareReported(response: BaseResponse<*>) {

    }

    private fun onShareReportError(it: Throwable?) {

    }
}
