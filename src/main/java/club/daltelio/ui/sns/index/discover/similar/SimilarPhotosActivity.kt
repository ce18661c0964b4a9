/*
 * Photo form of the similar-notes screen, opened through the /discover_similar_photos route with
 * page id 53. It reuses the shared loading, paging and click handling and only swaps in
 * PhotoAdapter and a divider between items.
 */
package club.daltelio.ui.sns.index.discover.similar

import club.daltelio.baselibrary.extention.dpToPx
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.decoration.LinearDecoration
import club.daltelio.routerannotaions.Router
import club.daltelio.ui.sns.index.model.SnsNote

@PageId(53)
@Router("/discover_similar_photos")
class SimilarPhotosActivity : SimilarNotesActivity() {
    override fun createAdapter(): BaseRecyclerAdapter<SnsNote> = PhotoAdapter()

    override fun onPostInit() {
        super.onPostInit()
        // Added after the base setup, with a spacing of 10 dp converted to pixels and color
        // 0xFFF2F2F2.
        getRecyclerView().addItemDecoration(LinearDecoration(dpToPx(10), 0xFFF2F2F2.toInt()))
    }
}
