/*
 * Shows the discover feed as a two-column staggered grid, with pull-to-refresh and paging supplied
 * by the load-more base class. The presenter created here fetches each page. Every delivered list
 * is first compared with the adapter's current data, so an update tip appears when the top note
 * changes. Taps on notes open a similar-videos or similar-photos page, chosen by note type, and
 * taps on other rows are ignored.
 */
package club.daltelio.ui.sns.index.discover

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import club.daltelio.R
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreFragment
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.ui.sns.common.decorations.DiscoverDecoration
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.view.SnsPostsUpdateTipView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DiscoverFragment : LoadMoreFragment<Any>(), DiscoverContract.View {
    // 新数据的第一条动态与当前列表的第一条动态不同时返回 true
    private fun hasNewTopNote(list: List<Any>): Boolean {
        val note = findFirstNote(list)
        val currentNote = findFirstNote(getAdapter().data)
        if (currentNote == null && note != null) {
            return true
        }
        // If neither list holds a note, both ids are null and no tip shows. A new list without
        // notes, compared against a list that has one, gives null against an id and so returns
        // true.
        return note?.noteId != currentNote?.noteId
    }
    private fun findFirstNote(list: List<Any>) = list.find { it is SnsNote } as? SnsNote?

    override fun setData(data: List<Any>) {
        // The check reads the adapter's current data, so it runs before the base class receives
        // the new list.
        if (hasNewTopNote(data)) {
            requireView().findViewById<SnsPostsUpdateTipView>(R.id.update_tip).showTip()
        }
        super.setData(data)
    }

    override fun getRecyclerView(): RecyclerView =
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!

    override fun createAdapter(): BaseRecyclerAdapter<Any> =
            DiscoverAdapter().apply {
                setItemClickListener { data, _, _ ->
                    if (data is SnsNote) {
                        // A noteType of 2 opens the similar-videos page, and every other value,
                        // including unknown ones, opens the similar-photos page.
                        RouterManager.openUrl(this@DiscoverFragment.mContext, when (data.noteType) {
                            2 -> RouterUrlProvider.similarVideosUrl(data.noteId)
                            else -> RouterUrlProvider.similarPhotosUrl(data.noteId)
                        })
                    }
                }
            }

    override fun getRefreshLayout(): SmartRefreshLayout =
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)

    override fun initView() {
        super.initView()
        // The grid has two vertical columns, and list rows opt into the full span in the adapter.
        getRecyclerView().layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        getRecyclerView().addItemDecoration(DiscoverDecoration())
        // Pull-to-refresh asks the presenter for data again through the base class's getData.
        getRefreshLayout().setOnRefreshListener {
            presenter.getData()
        }
    }

    override fun createPresenter() = DiscoverPresenter(this)
    override fun getLoadingView(): View =
        requireView().findViewById<ProgressBar>(R.id.progress_bar)
    override fun getLayoutResId(): Int =
        R.layout.fragment_discover

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
