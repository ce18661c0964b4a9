/*
 * Pages through notes similar to one note id and feeds each page to the load-more base class.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.pattern.loadmore.LoadMorePresenter
import club.daltelio.ui.sns.index.discover.DiscoverApi
import club.daltelio.ui.sns.index.model.SnsNote

class SimilarNotesPresenter(private val noteId: Long, v: SimilarNotesContract.View) : LoadMorePresenter<SnsNote>(v) {

    /**
     * Created once, so every request reuses the same noteId and only the paging fields change.
     */
    private val params = SimilarNotesParams(noteId)

    override fun requestData() {
        params.pageSize = 10
        // Example: when getPage() returns 2, the request asks for page 2 with 10 notes.
        params.pageNo = getPage()
        BaseRetrofit
            .createService(DiscoverApi::class.java)
            .getSimilarSnsNoteList(params).bindLifecycleIfProvider(view)
            .mapResponse {
                // Only the note list is passed on; a null response body yields null for the
                // observer.
                it?.apiSnsNoteList
            }.subscribe(LoadMoreObserver())
    }
}
