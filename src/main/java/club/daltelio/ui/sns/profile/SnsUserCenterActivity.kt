/*
 * Shows one user's profile. On create it hides the content behind a loading view and asks the
 * presenter for the user; the answer comes back through showUser on success or showMessage on
 * failure. Pull-to-refresh, load-more and the reload button all go to the pager's current
 * fragment, and the first two also reload the header. Results from the note, publish and sign-edit
 * pages come back through onActivityResult and update the stored user or reload. Click handlers
 * live in the companion and take the activity as an explicit argument.
 */
package club.daltelio.ui.sns.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.LayoutDirection
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.player.VideoPlayerManager
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.sns.common.popups.ShowAvatarWindow
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.index.SnsDetailActivity
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.adapter.SnsUserCenterFragmentPagerAdapter
import club.daltelio.ui.sns.profile.contract.SnsUserCenterNewContract
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.ui.sns.profile.presenter.SnsUserCenterNewPresenter
import club.daltelio.ui.sns.profile.presenter.SnsUserInfoPresenter
import club.daltelio.utils.LoginUtils
import club.daltelio.utils.UriUtils
import club.daltelio.utils.UserUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_sns_user_new_center.*
import java.util.Hashtable

/**
 * Profile page of the user `uid`. Its header info comes from the presenter, and its two tabs are
 * pager fragments. Several contract callbacks here open other pages and send stat events.
 */
@PageId(27)
@Router("/sns_user_center")
class SnsUserCenterActivity : BaseMVPActivity<SnsUserCenterNewContract.Presenter>(), SnsUserCenterNewContract.View {

    /**
     * start() puts this as the "uid" extra, and the router binder copies it into this field;
     * getUserId2 returns it.
     */
    @RouterParam
    @JvmField
    var uid: Long = 0


    /**
     * Stays null until showUser runs; while it is null, the stat events fall back to an empty uid.
     */
    private var user: SnsUser? = null
    /**
     * Made in onPostInit around the header view, so it is null before that; showUser and the sign
     * result rebind it.
     */
    private var infoPresenter: SnsUserInfoPresenter? = null
    /**
     * refreshData and loadNextPage reach the visible tab's fragment through this adapter's
     * currentFragment.
     */
    private var pagerAdapter: SnsUserCenterFragmentPagerAdapter? = null
    /**
     * Holds a pager page index: TAB_WORK (0) or TAB_FAVORITED_AND_LIKED (1). It is switched to 1
     * after returning OK from a note or publish page.
     */
    private var initialTab = TAB_WORK

    override fun createPresenter(): SnsUserCenterNewContract.Presenter {
        return SnsUserCenterNewPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sns_user_new_center
    }

    /**
     * The content stays hidden behind the loading view until either hideLoadingState swaps them or
     * showMessage switches to the error view.
     */
    override fun onAfterCreate() {
        super.onAfterCreate()
        // Shows the loading view first so the half-filled layout is never visible;
        // hideLoadingState reverses this once data arrives.
        sns_user_center_new_refreshLayout.visibility = View.GONE
        sns_user_center_new_loading.visibility = View.VISIBLE
        loadData()
    }

    override fun onPostInit() {
        super.onPostInit()
        sns_user_center_new_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                super.onRightClick()
                onTitleRightClick(this@SnsUserCenterActivity)
            }

            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        })
        avatar.setOnClickListener { onAvatarClick(this, it) }

        sns_user_center_new_refreshLayout.setOnRefreshListener { refreshLayout -> onRefresh(this, refreshLayout) }

        sns_user_center_new_refreshLayout.setOnLoadMoreListener { refreshLayout -> onLoadMore(this, refreshLayout) }


        // Gets this activity as its contract view; it is used only after showUser has stored a
        // user.
        infoPresenter = SnsUserInfoPresenter(sns_user_center_info).apply {
            setContractView(this@SnsUserCenterActivity)
        }

        setupViewPager()
        network_error_btn_reload.setOnClickListener { onReloadClick(this, it) }
    }

    private fun loadData() {
        presenter.loadUserInfo()
    }

    private fun setupViewPager() {
        pagerAdapter = SnsUserCenterFragmentPagerAdapter(this, this, supportFragmentManager)
        sns_user_center_view_pager.adapter = pagerAdapter
        // Keeps up to two pages on each side alive, so switching tabs does not rebuild the
        // fragments.
        sns_user_center_view_pager.offscreenPageLimit = 2
        sns_user_center_tab_layout.setupWithViewPager(sns_user_center_view_pager)
        sns_user_center_tab_layout.layoutDirection = LayoutDirection.LTR
        // The range is inclusive, giving three indices; getTabAt returns null past the last tab,
        // and the safe call skips it.
        for (i in 0..2) {
            val tab = sns_user_center_tab_layout.getTabAt(i)
            tab?.setCustomView(R.layout.view_sns_custom_tab)
        }
        // Each tab shows its select_border while selected. Leaving a tab also releases the current
        // video player, so playback does not continue off screen.
        sns_user_center_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.run {
                    visibility = View.VISIBLE
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.run {
                    visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                handleTabUnselected(this@SnsUserCenterActivity)
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.run {
                    visibility = View.GONE
                }
            }
        })
        // Runs after the adapter and listener are set, so the chosen page and its border apply to
        // the built tabs.
        restoreSelectedTab()
    }

    private fun openPublishPage() {
        val dynamicParams = Hashtable<String, Any>()
        dynamicParams["uid"] = if (user == null) "" else user!!.uid
        StatAddEventUtil.reportEvent(sns_user_center_new_ctl_title,
                1, this, dynamicParams)
        // An OK result from this request is handled in onActivityResult, which switches to tab 1
        // and reloads.
        RouterManager.openUrlForResultWithCallback(this, RouterUrlProvider.publishUrl(pageName.orEmpty()), REQ_RES_PUBLISH, null)
        overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
    }

    private fun refreshData() {
        // Reloads both the header, through the presenter, and the list in the visible fragment.
        loadData()
        (pagerAdapter as? SnsUserCenterFragmentPagerAdapter)?.currentFragment?.refresh()
    }

    private fun restoreSelectedTab() {
        // Any value other than TAB_FAVORITED_AND_LIKED falls back to TAB_WORK.
        sns_user_center_view_pager.currentItem = if (initialTab == TAB_FAVORITED_AND_LIKED) TAB_FAVORITED_AND_LIKED else TAB_WORK
        sns_user_center_tab_layout?.getChildAt(initialTab)?.findViewById<View>(com.ixrera.R.id.select_border)?.run {
            visibility = View.VISIBLE
        }
    }

    override fun getUserId2(): Long {
        return uid
    }

    override fun openFollowerList(snsUser: SnsUser) {
        val dynamicParams = Hashtable<String, Any>()
        dynamicParams["uid"] = snsUser.uid
        StatAddEventUtil.reportEvent(null, 2, this, dynamicParams, 2)
        // Differs from openFollowingList only in the event number and the list type passed to the
        // launched page.
        FollowerOrFollowingActivity.launch(this, snsUser.uid, snsUser.userName, FollowerOrFollowingActivity.FOLLOWER_TYPE)
    }

    override fun openFollowingList(snsUser: SnsUser) {
        val dynamicParams = Hashtable<String, Any>()
        dynamicParams["uid"] = snsUser.uid
        StatAddEventUtil.reportEvent(null, 1, this, dynamicParams, 2)
        FollowerOrFollowingActivity.launch(this, snsUser.uid, snsUser.userName, FollowerOrFollowingActivity.FOLLOWING_TYPE)
    }

    /**
     * isInitiative chooses event 2 or 3. Both the stat and the follow call use the stored user,
     * not the snsUser argument.
     */
    override fun onFollowClicked(snsUser: SnsUser, isInitiative: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
        if (isInitiative) {
            val dynamicParams = Hashtable<String, Any>()
            dynamicParams["uid"] = if (user == null) "" else user!!.uid
            StatAddEventUtil.reportEvent(null, 2, this, dynamicParams, 1)
        } else {
            val dynamicParams = Hashtable<String, Any>()
            dynamicParams["uid"] = if (user == null) "" else user!!.uid
            StatAddEventUtil.reportEvent(null, 3, this, dynamicParams, 1)
        }
        presenter.followUser(this, user!!, isInitiative, listener!!)
    }

    override fun addLoginStatusChangeListener(loginListener: ILoginListener.ILoginStatusChangeListener) {
        // Starts login, and onLoginSuccess is called back only once login completes.
        LoginUtils.login(this, RouterUrlProvider.loginUrl()) {
            loginListener.onLoginSuccess()
        }
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        // Only false has an effect, ending the pull-to-refresh animation; true is ignored.
        if (!isRefreshing) {
            sns_user_center_new_refreshLayout.finishRefresh()
        }
    }

    override fun openContactInfo() {
        val dynamicParams = Hashtable<String, Any>()
        dynamicParams["uid"] = if (user == null) "" else user!!.uid
        StatAddEventUtil.reportEvent(null, 4, this, dynamicParams,
                2)
        UriUtils.openUrl(this, contactInfoPath)
    }

    /**
     * This is where the loaded profile arrives. It ends the refresh animation and stores the user.
     * The publish button appears only when the viewer's own id matches the profile uid.
     */
    override fun showUser(snsUser: SnsUser) {
        // Stopped on both success and failure; only showMessage also marks the recording failed.
        performanceRecorder.stop()
        sns_user_center_new_refreshLayout.finishRefresh()
        user = snsUser
        // The right title button opens the publish page, so it is shown only on the viewer's own
        // profile and is never hidden again here.
        if (UserUtils.getCurrentUid() == snsUser.uid) {
            sns_user_center_new_ctl_title.setRightVisible(true)
        }
        infoPresenter?.let {
            it.bindUser(user!!)
        }
    }

    /**
     * The message text is not shown; every failure ends in the same error view.
     */
    override fun showMessage(message: String) {
        performanceRecorder.stop()
        performanceRecorder.markFailed()
        showErrorState()
    }

    override fun openEditIntroduce(introduce: String?) {
        trackEditSign()
        // The sign page returns its new text in the "content" extra under REQ_RES_SIGN.
        RouterManager.openUrlForResult(this, RouterUrlProvider.editIntroduceUrl(introduce), REQ_RES_SIGN)
    }

    private fun trackEditSign() {
        StatAddEventUtil.reportClick(6, this, null,
                2)
    }

    private fun trackAvatarClick() {
        StatAddEventUtil.reportClick(5, this, null,
                2)
    }

    override fun openLikedNotes(snsUser: SnsUser) {
        val dynamicParams = Hashtable<String, Any>()
        dynamicParams["uid"] = snsUser.uid
        StatAddEventUtil.reportEvent(null, 3, this, dynamicParams, 2)
        SnsUserCenterLikedActivity.start(this, snsUser.uid)
    }

    override fun openNoteDetail(note: SnsNote?) {
        val dynamicParams = Hashtable<String, Any?>()
        dynamicParams["noteid"] = note?.noteId
        // The map is typed to allow a null noteId and then cast to the non-null type that
        // reportEvent takes.
        StatAddEventUtil.reportEvent(null, 1, this, dynamicParams as Hashtable<String, Any>, 4)
        SnsDetailActivity.startForResult(this, note, REQ_RES_NOTE)
    }

    override fun finishLoadMore() {
        sns_user_center_new_refreshLayout.finishLoadMore()
    }

    override fun hideLoadingState() {
        // Only the first call after the loading view appears swaps the views; later calls find it
        // gone and do nothing.
        if (sns_user_center_new_loading.visibility == View.VISIBLE) {
            sns_user_center_new_loading.visibility = View.GONE
            sns_user_center_new_refreshLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Left empty because the loading view is shown directly in onAfterCreate and onReloadClick.
     */
    override fun showLoadingState() {
    }

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        // Tags these views with module ids, presumably read by the stat utilities when reporting.
        sns_user_center_new_ctl_title.setTag(R.id.module_id, 1)
        sns_user_center_view_pager.setTag(R.id.module_id, 3)
    }

    private fun showErrorState() {
        // Hides both the loading view and the content; onReloadClick hides this error view again.
        sns_user_center_new_error_load.visibility = View.VISIBLE
        sns_user_center_new_loading.visibility = View.GONE
        sns_user_center_new_refreshLayout.visibility = View.GONE
    }

    private fun loadNextPage() {
        (pagerAdapter as? SnsUserCenterFragmentPagerAdapter)?.currentFragment?.loadNextPage()
    }

    private fun stopVideoPlayer() {
        VideoPlayerManager.releaseCurrent()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that is not OK is ignored before any request code is checked.
        when {
            resultCode != Activity.RESULT_OK -> Unit
            requestCode == REQ_RES_NOTE -> {
                // initialTab is read only by restoreSelectedTab.
                initialTab = TAB_FAVORITED_AND_LIKED
                refreshData()
            }
            requestCode == REQ_RES_SIGN -> {
                // Updates the sign in place and rebinds the header, with no reload. If the extra
                // is missing, the sign becomes null.
                user?.sign = data?.getStringExtra("content")
                infoPresenter?.let {
                    it.bindUser(user!!)
                }
            }
            requestCode == REQ_RES_PUBLISH -> {
                initialTab = TAB_FAVORITED_AND_LIKED
                refreshData()
            }
        }
    }

    companion object {
        /**
         * Built once, when the class initializes, from NetUtils.appUrl.
         */
        private val contactInfoPath = NetUtils.appUrl + "user_center/contact_info"
        private const val REQ_RES_SIGN = 1002
        private fun handleTabUnselected(activity: SnsUserCenterActivity) {
            activity.stopVideoPlayer()
        }

        private const val REQ_RES_NOTE = 1001
        private const val REQ_RES_PUBLISH = 1000
        fun start(context: Context?, userId: Long) {
            // A null context or a negative id opens nothing; an id of 0 is still allowed.
            if (context != null && userId >= 0) {
                val intent = Intent(context,
                        SnsUserCenterActivity::class.java)
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, such as an application or service context.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.putExtra("uid", userId)
                context.startActivity(intent)
            }
        }

        /**
         * These handlers are static, so each one gets the activity explicitly and runs its body
         * with the activity as the receiver.
         */
        @JvmStatic
        private fun onAvatarClick(activity: SnsUserCenterActivity, view: View?) {
            activity.run {
                if (user != null) {
                    // The avatar popup opens, and is tracked, only after a user has loaded and
                    // only if that user has a non-empty avatar.
                    if (!TextUtils.isEmpty(user?.avatar)) {
                        trackAvatarClick()
                        ShowAvatarWindow(this).show(user?.avatar!!)
                    }
                }
            }
        }

        @JvmStatic
        private fun onRefresh(activity: SnsUserCenterActivity, refreshLayout: RefreshLayout) {
            activity.run {
                // Ends the refresh animation at once. showUser calls finishRefresh again when the
                // reload finishes.
                setRefreshing(false)
                refreshData()
            }
        }

        @JvmStatic
        private fun onLoadMore(activity: SnsUserCenterActivity, refreshLayout: RefreshLayout) {
            activity.run {
                // Only the current fragment pages; the header is not reloaded.
                loadNextPage()
            }
        }

        @JvmStatic
        private fun onReloadClick(activity: SnsUserCenterActivity, view: View) {
            activity.run {
                // Swaps the error view for the loading view before reloading; on success,
                // hideLoadingState then shows the content.
                sns_user_center_new_error_load.visibility = View.GONE
                sns_user_center_new_loading.visibility = View.VISIBLE
                refreshData()
            }
        }

        private fun onTitleRightClick(activity: SnsUserCenterActivity) {
            activity.openPublishPage()
        }

        private const val TAB_FAVORITED_AND_LIKED = 1
        private const val TAB_WORK = 0
    }
}
