/*
 * Runs one paged note-list tab of the user center. Once the view is ready it resets to page 1 and
 * asks the presenter to load, and onLoadMore advances the page and loads again. showNotes keeps
 * noteList as every note loaded across pages, while showNoteLists feeds the adapter its grouped
 * rows. Switching the list mode clears the adapter and hands noteList back to the presenter
 * through updateNotes, so no reload is needed. The host's contract view, set by setContractView,
 * supplies the user id and receives refresh, load-more and navigation calls.
 */
package club.daltelio.ui.sns.profile.fragments

import android.util.SparseArray
import android.view.View

import club.daltelio.R
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.sns.common.presenters.IDeletePresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.SnsCustomScrollListener
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.adapter.SnsUserCenterListMultiTypeAdapter
import club.daltelio.ui.sns.profile.contract.BaseSnsUserCenterListFragmentContract
import club.daltelio.ui.sns.profile.contract.SnsUserCenterNewContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.profile.view.IRelatedSnsUserCenterFragmentInterface
import club.daltelio.ui.sns.profile.view.ISnsUserCenterRecyclerViewInterface
import club.daltelio.utils.UriUtils

import kotlinx.android.synthetic.main.fragment_sns_user_center_list.*

import java.util.Hashtable

/**
 * Shared list page for the user center tabs. Subclasses supply the presenter through
 * createListPresenter, and supply the text of the empty-list prompt through getEmptyPrompt.
 */
abstract class BaseSnsUserCenterListFragment : BaseMVPFragment<BaseSnsUserCenterListFragmentContract.Presenter>(),
    BaseSnsUserCenterListFragmentContract.View, IRelatedSnsUserCenterFragmentInterface,
    ISnsUserCenterRecyclerViewInterface {


    /**
     * PAGE_SIZE is what getPageSize reports; LIST_MODE_1 and LIST_MODE_2 are the only values
     * listMode toggles between.
     */
    companion object {
        const val PAGE_SIZE = 20
        const val LIST_MODE_2 = 200
        const val LIST_MODE_1 = 100

    }

    /**
     * Null until setContractView runs; every use is null-safe, so without it getUserId2 gives 0
     * and the host calls are skipped.
     */
    private var mContractView: SnsUserCenterNewContract.View? = null
    /**
     * One-based: refresh resets it to 1, and showNotes treats page 1 as a fresh load that drops
     * earlier notes.
     */
    private var page = 1
    private var mListAdapter: SnsUserCenterListMultiTypeAdapter? = null
    private var listMode = LIST_MODE_2

    /**
     * All notes loaded so far, kept apart from the adapter's rows so a mode switch can rebuild the
     * rows without fetching again.
     */
    private val noteList = ArrayList<SnsNote>()
    /**
     * Returned as-is by getStatusMap; nothing in this class writes to it.
     */
    private val positionCache = SparseArray<Int>()


    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()

        // The toggle button switches between the two list modes.
        fragment_sns_user_center_list_txt_change.setOnClickListener { toggleListMode() }

        mListAdapter = SnsUserCenterListMultiTypeAdapter()
        mListAdapter?.setItemClickListener(this)

        fragment_sns_user_center_list_recycler.adapter = mListAdapter
        fragment_sns_user_center_list_recycler.addOnScrollListener(SnsCustomScrollListener())
        // The prompt is the subclass's text, such as the no-likes message.
        sns_user_center_no_data_prompt.text=getEmptyPrompt()
    }

    /**
     * 视图渲染完成 loadData
     */
    override fun onViewReady() {
        super.onViewReady()
        refresh()
    }

    private fun toggleListMode() {
        // For example, from LIST_MODE_2 (200) it becomes LIST_MODE_1 (100), the icon switches to
        // the list icon and the event reports state 0.
        listMode = if (listMode == LIST_MODE_2) {
            LIST_MODE_1
        } else {
            LIST_MODE_2
        }
        fragment_sns_user_center_list_txt_change.text = getToggleIconText()
        val params = Hashtable<String, Any>()
        params["state"] = if (listMode == LIST_MODE_2) 1 else 0
        StatAddEventUtil.reportEvent(null, 4, this, params, 1)
        // The adapter must be emptied first, because showNoteLists only appends, so the rebuilt
        // rows would otherwise stack on the old ones.
        mListAdapter?.clear()
        presenter.updateNotes(noteList)
    }

    fun loadNextPage() {
        // Incremented before loadData, so getPageIndex already returns the next page while that
        // load runs.
        page++;
        presenter.loadData()
    }

    fun refresh() {
        mContractView?.setRefreshing(false);
        // Back to page 1, so the next showNotes clears the old notes and adapter rows before
        // adding new ones.
        page = 1
        presenter.loadData()
    }

    override fun onLoadMore() {
        loadNextPage()
    }

    override fun deleteNote2(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
        // Needs the fragment attached, since activity!! throws otherwise. On success the note
        // leaves both noteList and the adapter, and removing the last one shows the empty view.
        // Failure changes nothing.
        presenter.deleteNote(activity!!, note, object : IDeletePresenter.IOnDeleteStatusChangedListener {
            override fun onDeleteSucceeded(note: SnsNote) {
                noteList.remove(note)
                mListAdapter?.remove(note);

                if (noteList.size == 0) {
                    showEmptyView()
                }
            }

            override fun onDeleteFailed() {
            }

        })

    }

    override fun getStatusMap(): SparseArray<Int> {
        return positionCache
    }

    override fun getPageSize(): Int {
        return PAGE_SIZE
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sns_user_center_list
    }


    /**
     * Only noteList is filled here; the adapter's rows come separately through showNoteLists. For
     * example, page 1 then page 2 of 20 notes each leaves 40 notes in noteList.
     */
    override fun showNotes(snsNotes: List<SnsNote>) {
        fragment_sns_user_center_list_txt_change.visibility = View.VISIBLE;
        if (page == 1) {
            noteList.clear()
            mListAdapter?.clear()
        }
        noteList.addAll(snsNotes)
    }

    override fun showNoteLists(snsNotes: List<List<SnsNote>>) {
        // Appends to the adapter; earlier rows were cleared by showNotes on page 1 or by a mode
        // switch.
        mListAdapter?.addAll(snsNotes)
    }

    override fun showEmptyView() {
        // The toggle is hidden while the list is empty, and showNotes makes it visible again.
        mListAdapter?.setEmptyView(sns_user_center_no_data_prompt);
        fragment_sns_user_center_list_txt_change.visibility = View.GONE;

    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // Also ends the host's load-more state whenever this fragment's loading state ends.
        mContractView?.finishLoadMore()
    }

    override fun getUserId2(): Long {
        // Gives 0 when no contract view has been set.
        return mContractView?.getUserId2() ?: 0
    }

    override fun getPageIndex(): Int {
        return page
    }

    override fun getListMode(): Int {
        return listMode
    }

    override fun onProductClick(data: ApiSimpleProduct) {
        UriUtils.openUrl(context, data.detailUrl)
    }

    /**
     * 获取双列切换
     * @return String
     */
    private fun getToggleIconText(): String {
        // Mode 2 shows the array-list icon string, and mode 1 the list icon string.
        return resources.getString(
            if (listMode == LIST_MODE_2) {
                R.string.fa_icon_array_list
            } else {
                R.string.fa_icon_list
            }
        )
    }

    override fun like(note: SnsNote) {
        presenter.likeNote(note)
    }


    override fun follow(snsUser: SnsUser, follow: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
        // Follow and unfollow report different event types, each carrying the user's uid. The
        // presenter call needs an attached fragment and a non-null listener, since both are forced
        // with !!.
        if (follow) {
            val params = Hashtable<String, Any>()
            params["uid"] = snsUser.uid
            StatAddEventUtil.reportEvent(null, 2, this, params, 1)
        } else {
            val params = Hashtable<String, Any>()
            params["uid"] = snsUser.uid
            StatAddEventUtil.reportEvent(null, 3, this, params, 1)
        }
        presenter.followUser(activity!!, snsUser, follow, listener!!)
    }


    override fun updateNote(note: SnsNote) {
        // updateNote and updateNoteStatus both only append the note through addItem.
        mListAdapter?.addItem(note)
    }

    override fun updateNoteStatus(note: SnsNote) {
        mListAdapter?.addItem(note)
    }

    override fun onItemClick(v: Any?, holder: View?, position: Int) {

    }

    override fun onNoteClick(note: SnsNote?) {
        mContractView?.openNoteDetail(note)
    }

    override fun addLoginStatusChangeListener(listener: ILoginListener.ILoginStatusChangeListener) {
        mContractView?.addLoginStatusChangeListener(listener)
    }

    override fun onAdvClick(advData: ApiNoteAdv) {
        UriUtils.openUrl(context, advData.jumpUrl)
    }

    override fun openUserCenter(uid: Long) {

    }

    /**
     * The presenter comes from the subclass through createListPresenter.
     */
    override fun createPresenter(): BaseSnsUserCenterListFragmentContract.Presenter = createListPresenter()

    override fun asBaseView(): IBaseView {
        return this
    }


    override fun onNoMoreData() {
    }

    override fun evaluateScript(script: String) {
        // The script string is only shown as a toast.
        ToastUtils.showText(script)
    }

    override fun openUrl(url: String?) = UriUtils.openUrl(context, url)

    /**
     * The pager adapter calls this in getItem before returning the fragment.
     */
    fun setContractView(contractView: SnsUserCenterNewContract.View?) {
        this.mContractView = contractView
    }
}
