/*
 * Shows a paged feed of notes in a RecyclerView inside a pull-to-refresh layout, and mixes ad
 * items into each page at positions that come with the response. Loading starts in onViewReady, on
 * pull-to-refresh and on load-more. The ISnsView overrides then fill the adapter, swap in a single
 * empty or error item, show an update tip or show a toast. Those overrides share the page counter,
 * the likeStatus map and the emptyShown/errorShown flags. initView must run before any of them,
 * because most paths reach the adapter through !!. Actions raised by list items go through the
 * listener object to the like, follow and delete presenters, to UriUtils or to the user center
 * screen.
 */
package club.daltelio.ui.sns.common.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.sns.common.decorations.SnsNoteListDecoration
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.common.listeners.ISnsListFragmentInterface
import club.daltelio.ui.sns.common.presenters.DeletePresenter
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IDeletePresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILikePresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.common.presenters.LikePresenter
import club.daltelio.ui.sns.index.SnsCustomScrollListener
import club.daltelio.ui.sns.index.adapter.SnsListAdapter
import club.daltelio.ui.sns.index.contract.SnsListContract
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.ISnsView
import club.daltelio.ui.sns.index.view.SnsPostsUpdateTipView
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.UriUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseSnsListFragment : BaseFragment(), ISnsListFragmentInterface, ISnsView {

    /**
     * Set only through setContractView; getListView throws through !! while it is still null, and
     * the listener's delete, login and base-view calls do nothing or return null until then.
     */
    private var contractView: SnsListContract.View? = null
    private var followPresenter: IFollowPresenter? = null
    private var deletePresenter: IDeletePresenter? = null
    /**
     * errorShown and emptyShown record that a placeholder item has replaced the list;
     * refreshIfNeeded reloads while either is set, and showSnsList clears both once notes arrive.
     */
    private var errorShown = false
    private var emptyShown = false
    private var adapter: SnsListAdapter? = null
    private var errorView: View? = null
    /**
     * One-based page index: raised before a load-more request, reset to 1 on refresh, and lowered
     * again by showMessage when a later page fails.
     */
    private var page = 1
    /**
     * Also used in showSnsList to turn an ad's absolute position into an index within the current
     * batch.
     */
    private val pageSize = 20
    /**
     * Handed to the adapter through getStatusMap; it is cleared whenever the adapter is cleared,
     * so old entries are not applied to new items.
     */
    private val likeStatus = SparseArray<Int>()
    private val likePresenter: ILikePresenter
    private val listener: IBaseSnsInterface

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sns_list
    }

    /**
     * The listener reads activity when each call happens, not when it is built, so it opens
     * screens in whatever activity the fragment is attached to at that time.
     */
    init {
        this.likePresenter = LikePresenter()
        this.listener = object : IBaseSnsInterface {
            override fun onAdvClick(data: ApiNoteAdv) {
                UriUtils.openUrl(activity, data.jumpUrl)
            }

            override fun openUrl(url: String) {
                UriUtils.openUrl(activity, url)
            }

            override fun onProductClick(data: ApiSimpleProduct) {
                UriUtils.openUrl(activity, data.detailUrl)
            }

            // followPresenter and deletePresenter are created in initView, so follow and delete
            // calls made before then are dropped by the safe calls.
            override fun follow(snsUser: SnsUser, isFollowed: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
                followPresenter?.follow(snsUser, isFollowed, listener)
            }

            override fun openUserCenter(userId: Long) {
                SnsUserCenterActivity.start(activity, userId)
            }

            // The caller's listener is not passed on; a local listener removes the note from every
            // tab through contractView on success, and a failure does nothing.
            override fun deleteNote2(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
                deletePresenter?.deleteNote2(note, object : IDeletePresenter.IOnDeleteStatusChangedListener {
                    override fun onDeleteSucceeded(note: SnsNote) {
                        contractView?.removeNoteFromTabs(note)
                    }

                    override fun onDeleteFailed() {

                    }
                })
            }

            override fun onItemClick(o: Any?, clickedView: View, clickedPosition: Int) {

            }

            // Same step as the refresh layout's load-more listener: move to the next page, then
            // request it.
            override fun onLoadMore() {
                ++page
                loadNotes()
            }

            override fun getStatusMap(): SparseArray<Int> {
                return likeStatus
            }

            override fun asBaseView(): IBaseView? {
                return contractView
            }

            override fun addLoginStatusChangeListener(listener: ILoginListener.ILoginStatusChangeListener) {
                contractView?.setLoginStatusListener(listener)
            }

            override fun like(note: SnsNote) {
                likePresenter.like(note)
            }

        }
    }

    override fun showLoadingState() {

    }

    /**
     * Also called by pull-to-refresh after it resets page to 1, so a refresh is just a fresh
     * first-page load.
     */
    override fun onViewReady() {
        super.onViewReady()
        loadNotes()
    }

    /**
     * The result of getSnsListData is discarded, which is why the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private fun loadNotes() {
        getDataService().getSnsListData()
    }


    /**
     * Replaces every row with the single view from getContentView; adapter!! throws if initView
     * has not run.
     */
    private fun showEmpty() {
        adapter!!.clear()
        likeStatus.clear()
        emptyShown = true
        adapter?.addItem(getContentView())
    }

    /**
     * Scans from the last item down to index 1, so item 0 is not compared and items that are not
     * SnsNote (ads, placeholders) are skipped. With 5 items it checks indices 4, 3, 2 and 1.
     */
    private fun containsNote(note: SnsNote?): Boolean {
        if (note == null) {
            return false
        }
        val data = adapter!!.data
        if (data != null && !data.isEmpty()) {
            for (i in data.size - 1 downTo 1) {
                val `object` = ListUtils.getItem<Any>(data,i)
                if (`object` != null && `object` is SnsNote) {
                    val note1 = `object`
                    if (note1.noteId == note.noteId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun isFirstPage(): Boolean {
        return page == 1
    }

    private fun isEmptyOrErrorShown(): Boolean {
        return emptyShown || errorShown
    }

    /**
     * Only notes with noteType 2, a related video and a non-empty screenshot URL are requested.
     * The fragment is passed as the caller context for Fresco's disk-cache prefetch.
     */
    private fun prefetchVideoScreenshots(data: SnsResponseData?) {
        if (data?.noteList != null && !data.noteList!!.isEmpty()) {
            for (i in 0 until data.noteList!!.size) {
                val note = ListUtils.getItem(data.noteList!!, i)
                if (note != null && note.noteType == 2
                    && note.relateVideo != null && !TextUtils.isEmpty(note.relateVideo.screenshotUrl)
                ) {
                    val req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(note.relateVideo.screenshotUrl))
                        .build()
                    Fresco.getImagePipeline().prefetchToDiskCache(req, this)
                }
            }
        }
    }

    private fun onReloadClick(view: View) {
        scrollToTopAndReload()
    }

    /**
     * Same replacement as showEmpty, but with the reusable error view and the errorShown flag.
     */
    private fun showNetworkError() {
        adapter!!.clear()
        likeStatus.clear()
        errorShown = true
        adapter?.addItem(createErrorView())
    }

    /**
     * Checked only for page 1. A response counts as new when the adapter has no first note, or
     * when the ids differ: a top id of 7 against a response id of 9 gives true.
     */
    private fun hasNewNotes(data: SnsResponseData?): Boolean {
        return if (data == null || data.noteList.isNullOrEmpty() || page != 1) {
            false
        } else {
            val topNote = adapter?.getFirstNote()
            if (topNote == null) true else data.noteList!![0].noteId != topNote.noteId
        }
    }

    /**
     * Inflated once and reused afterwards. The RecyclerView is passed only as the layout parent,
     * with attachToRoot false, and each call sets a fresh reload click listener.
     */
    private fun createErrorView(): View {
        if (errorView == null) {
            errorView = LayoutInflater.from(context)
                .inflate(R.layout.network_error, view?.findViewById<RecyclerView>(R.id.refresh_recycler_view), false)
        }
        errorView?.findViewById<Button>(com.ixrera.R.id.network_error_btn_reload)?.setOnClickListener {
            onReloadClick(it)
        }
        return errorView!!
    }

    fun getAdapter(): SnsListAdapter {
        return adapter!!
    }

    /**
     * On page 1, an empty list turns the failure into the error view with no toast. Otherwise a
     * later page is rolled back before the toast: if page 3 fails, page becomes 2, so the next
     * load-more asks for 3 again.
     */
    override fun showMessage(msg: String) {
        if (isFirstPage()) {
            val list = adapter?.data
            if (list != null && list.isEmpty()) {
                showNetworkError()
                return
            }
        }
        if (page > 1) {
            --page
        }
        ToastUtils.showText(msg)
    }

    fun autoPlayVisibleVideo() {
        SnsCustomScrollListener.autoPlayVisibleVideo(requireView().findViewById(R.id.refresh_recycler_view))
    }

    fun refreshIfNeeded() {
        if (isEmptyOrErrorShown()) {
            scrollToTopAndReload()
        }
    }

    /**
     * width is passed as the position and height as the offset, both 0, so the list returns to its
     * very top. The cast throws unless the layout manager is the LinearLayoutManager set in
     * initView.
     */
    fun scrollToTopAndReload() {
        page = 1
        val width = 0
        val height = 0
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.refresh_recycler_view).layoutManager
        val layoutManager1 = layoutManager as LinearLayoutManager
        layoutManager1.scrollToPositionWithOffset(width, height)
        loadNotes()
    }

    fun setContractView(contract: SnsListContract.View) {
        contractView = contract
    }

    /**
     * Does nothing beyond page 1, so appended pages are kept.
     */
    fun clearList() {
        if (isFirstPage()) {
            adapter!!.clear()
            likeStatus.clear()
        }
    }

    /**
     * A null response is ignored. An empty note list re-enables load-more beyond page 1 and shows
     * the empty view on page 1.
     */
    override fun showSnsList(data: SnsResponseData?) {
        if (data == null) {
            return
        }
        val noteList = data.noteList
        val advList = data.noteAdvs
        if (noteList == null || noteList.size == 0) {
            if (page > 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).setEnableLoadMore(true)
            }
            if (isFirstPage()) {
                showEmpty()
            }
        } else {
            emptyShown = false
            errorShown = emptyShown
            // Notes already present in the adapter are dropped, so overlapping pages do not add
            // the same note twice.
            val noteListToAdd: MutableList<SnsNote> = ArrayList()
            for (i in 0 until noteList.size) {
                val note = ListUtils.getItem(noteList,i)
                if (!containsNote(note)) {
                    noteListToAdd.add(note)
                }
            }
            // The batch length counts every ad, even ads whose slot never comes up; those extra
            // slots add nothing.
            val length = noteListToAdd.size + (advList?.size ?: 0)
            var noteCount = 0
            // The merged batch holds every new note plus every ad. Each slot takes an ad whose
            // shifted position matches; otherwise it takes the next unused note, if any is left.
            loop@ for (i in 0 until length) {
                if (advList != null) {
                    for (j in advList.indices) {
                        val adv = advList[j]
                        // Turns the absolute position into a slot in this batch: on page 2 with
                        // pageSize 20, position 25 gives 25 - 20 - 1 = 4, the fifth slot.
                        // noteCount counts the ads placed so far, so i - noteCount is the next
                        // unused note.
                        val pos = adv.position - pageSize * (page - 1) - 1
                        if (pos == i) {
                            ++noteCount
                            adapter?.addItem(adv)
                            continue@loop
                        }
                    }
                }
                // Once every note is placed, the remaining slots add only ads. If two ads map to
                // the same slot, only the first is added.
                if (i - noteCount >= noteListToAdd.size) {
                    continue@loop
                }
                val note = noteListToAdd[i - noteCount]
                adapter?.addItem(note)
            }
            /**
             * 视频时，进行截图预加载
             */
            prefetchVideoScreenshots(data)
        }
    }

    /**
     * Adds no items; it only shows the update tip when the first note differs.
     */
    override fun appendSnsList(data: SnsResponseData?) {
        if (hasNewNotes(data)) {
            requireView().findViewById<SnsPostsUpdateTipView>(R.id.update_tip).showTip()
        }
    }


    /**
     * An empty adapter gets the empty view; a non-empty one just keeps load-more enabled.
     */
    override fun showEmptyState() {
        val list = adapter?.data
        if (list != null && list.isEmpty()) {
            showEmpty()
        } else {
            if (adapter != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).setEnableLoadMore(true)
            }
        }
    }

    /**
     * Removing the last row reloads from the top rather than leaving a blank list.
     */
    fun removeNote(snsNote: SnsNote) {
        adapter?.removeNote(snsNote)
        val list = adapter?.data
        if (list == null || list.isEmpty()) {
            scrollToTopAndReload()
        }
    }

    override fun showRetry() {
        showEmpty()
    }

    override fun hideLoadingState() {
        // The view can already be gone when this is called, so each lookup is checked before
        // requireView is used.
        if (view?.findViewById<ProgressBar>(R.id.sns_list_progressBar) != null) {
            requireView().findViewById<ProgressBar>(R.id.sns_list_progressBar).visibility = View.GONE
        }
        if (view?.findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).finishRefresh()
            // Both the refresh and the load-more animations are ended, since either one may be
            // running.
            requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).finishLoadMore()
        }
    }

    override fun onLoadComplete() {
        // A null view is skipped through the safe call; only the progress bar is hidden here.
        view?.findViewById<ProgressBar>(R.id.sns_list_progressBar)?.visibility = View.GONE
    }

    override fun showBanners(bannerList: List<ApiBanner>?) {
    }

    /**
     * getPageSize and getPageIndex expose the paging state through the ISnsView interface.
     */
    override fun getPageSize(): Int {
        return pageSize
    }

    override fun getListView(): SnsListContract.View {
        return contractView!!
    }

    override fun getPageIndex(): Int {
        return page
    }

    /**
     * activity!! throws if the fragment is not attached. The adapter must be set on the
     * RecyclerView before the refresh and load-more listeners can raise a load, because each
     * result path reaches the adapter.
     */
    override fun initView() {
        adapter = SnsListAdapter()
        followPresenter = FollowPresenter(activity!!)
        deletePresenter = DeletePresenter(activity!!)
        adapter?.setItemClickListener(listener)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        layoutManager.setAutoMeasureEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.refresh_recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.refresh_recycler_view).addItemDecoration(SnsNoteListDecoration())
        requireView().findViewById<RecyclerView>(R.id.refresh_recycler_view).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).setOnRefreshListener { refreshLayout ->
            page = 1
            onViewReady()
        } // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.sns_list_refreshLayout).setOnLoadMoreListener { refreshLayout ->
            ++page
            loadNotes()
        }
        requireView().findViewById<RecyclerView>(R.id.refresh_recycler_view).addOnScrollListener(SnsCustomScrollListener())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getDataService()
    }

    override fun evaluateScript(session: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
