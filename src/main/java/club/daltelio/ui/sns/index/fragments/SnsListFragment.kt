/*
 * Hosts the social feed as three tabs in a view pager, plus a title bar and a publish button, and
 * sends logged-out users through LoginUtils before opening the publish or user center pages. Tab
 * changes, hiding, pausing and resuming stop or autoplay video and report stay times.
 * pageStartTime and lastStayStartTime are shared between startTracking, stopTracking and the tab
 * listener. The presenter loads the charm popup once the view is ready and starts red-dot polling
 * while tracking runs; its results return through the contract View methods.
 */
package club.daltelio.ui.sns.index.fragments

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import club.daltelio.R
import club.daltelio.baselibrary.extention.setModuleId
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.PageUtils
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.player.VideoPlayerManager
import club.daltelio.ui.sns.common.fragments.BaseSnsListFragment
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.index.adapter.IndexFragmentPagerAdapter
import club.daltelio.ui.sns.index.behavior.PublishBehavior
import club.daltelio.ui.sns.index.contract.SnsListContract
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.index.popups.CharmPopupDialog
import club.daltelio.ui.sns.index.presenter.SnsListPresenter
import club.daltelio.utils.LoginUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_sns.*
import java.util.Hashtable

@PageId(26)
class SnsListFragment : BaseMVPFragment<SnsListContract.Presenter>(), SnsListContract.View {

    /**
     * tabName is compared with currentTabName in updateTabIndex to pick the pager index: Following
     * gives 2, Discover gives 1 and any other name gives 0.
     */
    enum class SnsTab(val tabName: String) {
        Popular("popular"),
        Discover("discover"),
        Following("following")
    }

    /**
     * Set in onActivityResult after a successful publish; while it is true, updateTabIndex scrolls
     * the primary tab fragment to the top and reloads it.
     */
    private var reloadAfterPublish = false
    private var showBackButton: Boolean = false
    /**
     * Start of the current visible session, passed to reportPageStay; stopTracking sets it back to
     * 0.
     */
    private var pageStartTime: Long = 0
    /**
     * Start of the current tab's stay; 0 means no stay is running, and trackStayEvent then reports
     * nothing.
     */
    private var lastStayStartTime: Long = 0
    /**
     * Zero-based position of the selected tab; reports use it plus one.
     */
    private var selectTabIndex = 0
    /**
     * Stays false while initTabLayout runs, so selecting the first tab during setup reports no
     * click event.
     */
    private var isInit = false

    private var charmDialog: CharmPopupDialog? = null
    private var ivRedPoint: ImageView? = null
    private var mFragmentPagerAdapter: IndexFragmentPagerAdapter? = null
    private var title = ""
    /**
     * Defaults to Discover, so the first updateTabIndex call opens pager index 1.
     */
    private var currentTabName = SnsTab.Discover.tabName

    override fun getLayoutResId(): Int = R.layout.fragment_sns

    override fun isTrackEnabled(): Boolean = false

    override fun initView() {
        showBackButton = arguments?.getBoolean(kShowBackKey, false) ?: false
        // A missing argument falls back to the title_sns string resource; an empty string argument
        // leaves the centered title unset.
        title = arguments?.getString(kTitle) ?: context.getString(R.string.title_sns)
        // Runs before isInit becomes true, so any tab selection during setup is not reported.
        initTabLayout()

        if (StringUtils.isNotEmpty(title)) {
            sns_list_ctl_title.setTitleCenter(title)
        }
        // The left title text holds an icon string; a left click reaches onBackClick, which
        // finishes the activity when the back button is shown and otherwise opens publishing.
        if (showBackButton) {
            sns_list_ctl_title.txtTitleLeft.text = getString(R.string.fa_icon_back)
        } else {
            sns_list_ctl_title.txtTitleLeft.text = getString(R.string.fa_icon_user_center_edit)
        }
        sns_list_ctl_title.setRightVisible(true)
        publish.setOnClickListener {
            this.onPublishButtonClick(it)
        }
        // The cast needs publish to be a direct child of a CoordinatorLayout, or it throws
        // ClassCastException.
        val params = publish.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = PublishBehavior(context, publish)

        trackPageView2()

        sns_list_ctl_title.apply {
            setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
                override fun onRightClick() {
                    super.onRightClick()
                    StatAddEventUtil.reportEvent(sns_list_ctl_title, 1, this@SnsListFragment)
                    // A logged-out user logs in first, and the user center opens only from the
                    // success callback.
                    if (LoginHelper.isLoggedIn()) {
                        gotoUserCenter()
                    } else {
                        setLoginStatusListener(object : ILoginListener.ILoginStatusChangeListener {
                            override fun onLoginSuccess() {
                                gotoUserCenter()
                            }
                        })
                    }
                }

                override fun onBackClick() {
                    if (showBackButton) {
                        activity?.finish()
                    } else {
                        gotoPublish()
                    }
                }
            })
        }
        isInit = true
    }

    private fun gotoPublish() {
        if (LoginHelper.isLoggedIn()) {
            openPublishPage()
        } else {
            setLoginStatusListener(object : ILoginListener.ILoginStatusChangeListener {
                override fun onLoginSuccess() {
                    openPublishPage()
                }
            })
        }
    }

    private fun openPublishPage() {
        // A host that is not a BaseActivity, or one with a null page title, gives an empty publish
        // title.
        var publishTitle: String? = if (activity is BaseActivity) (activity as BaseActivity).getPageTitle() else ""
        if (publishTitle == null) publishTitle = ""
        // Request code 101 is matched in onActivityResult to detect a finished publish.
        RouterManager.openUrlForResult(context, RouterUrlProvider.publishUrl(publishTitle), 101)
        activity?.overridePendingTransition(R.anim.base_slide_to_top, R.anim.base_slide_no_change)
    }

    private fun gotoUserCenter() {

        try {
            // The r_uid cookie is parsed with toLong; a non-numeric value throws
            // NumberFormatException, which the catch below logs, and no page opens.
            RouterManager.openUrl(context, RouterUrlProvider.userCenterUrl(CookieHelper.getCookie2("r_uid").toLong()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onPublishButtonClick(view: View) {
        StatAddEventUtil.reportEvent(publish, 1, this)
        gotoPublish()
    }

    private fun trackPageView2() {
        PageUtils.reportPageImpression(context, this@SnsListFragment.getPageName())
    }

    private fun trackPageDuration() {
        // Measured from pageStartTime, so it must run before stopTracking sets that field to 0.
        PageUtils.reportPageStay(context, this@SnsListFragment.getPageName(), pageStartTime)
    }

    override fun createPresenter(): SnsListContract.Presenter = SnsListPresenter(this)

    override fun updateTraceInfo() {
        super.updateTraceInfo()
        // Module ids 1 to 4 tag the tabs, pager, title bar and publish button for the statistics
        // calls that pass those views.
        index_tab_layout.setModuleId(1)
        view_pager.setModuleId(2)
        sns_list_ctl_title.setModuleId(3)
        publish.setModuleId(4)
    }

    override fun onViewReady() {
        super.onViewReady()
        presenter.loadCharmPopup()
    }

    override fun setLoginStatusListener(loginListener: ILoginListener.ILoginStatusChangeListener) {
        // Acts only when success is exactly true: it refreshes every tab fragment that is a
        // BaseSnsListFragment, then calls the listener.
        LoginUtils.login(context, RouterUrlProvider.loginUrl()) { success ->
            if (success == true) {
                mFragmentPagerAdapter?.run {
                    this.getFragments().forEach { fragment ->
                        toSnsFragment(fragment)?.refreshIfNeeded()
                    }
                }
                loginListener.onLoginSuccess()
            }
        }
    }

    private fun initTabLayout() {
        //初始化indexAdapter
        mFragmentPagerAdapter = IndexFragmentPagerAdapter(this, context, childFragmentManager)
        view_pager.apply {
            adapter = mFragmentPagerAdapter
        }
        // A limit of 2 keeps the pages on either side of the current one alive, so all three tabs
        // stay loaded from the middle tab.
        view_pager.setOffscreenPageLimit(2)
        index_tab_layout.setupWithViewPager(view_pager)
        index_tab_layout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        //tablayout加载自定义布局
        for (i in 0..2) {
            index_tab_layout.getTabAt(i)?.setCustomView(R.layout.view_sns_custom_tab)
            if (i == 2) {
                ivRedPoint = index_tab_layout.getTabAt(2)?.customView?.findViewById(R.id.circle_red)
            }
        }

        //tablayout的选定事件
        index_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (isInit) {
                    // Reports a one-based index: tab position 0 is reported as 1.
                    StatAddEventUtil.reportEvent(tab?.customView, (tab?.position ?: 0) + 1, this@SnsListFragment)
                }
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
                selectTabIndex = tab?.position ?: 0
                //红点显示时选中 following tab，回到顶部并刷新
                if (tab?.position == 2 && ivRedPoint?.visibility == View.VISIBLE) {
                    mFragmentPagerAdapter?.findFollowingFragment()?.scrollToTopAndReload()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                stopVideoPlayer()
                tab?.customView?.findViewById<View>(R.id.select_border)?.visibility = View.GONE
                // Reports the stay for the tab being left, then restarts the timer for the new
                // tab; leaving tab 0 after 4000 ms reports dur 4000 at index 1.
                trackStayEvent((tab?.position ?: 0) + 1)
                lastStayStartTime = System.currentTimeMillis()
            }
        })
        // With the default currentTabName this selects Discover.
        updateTabIndex()
    }

    private fun trackStayEvent(index: Int) {
        var time = System.currentTimeMillis()
        // A lastStayStartTime of 0 means tracking is stopped, so nothing is reported. The time is
        // read again below, so dur can be a few milliseconds larger than the checked difference.
        if (time - lastStayStartTime > 0 && lastStayStartTime > 0) {
            val map = Hashtable<String, Any>()
            time = System.currentTimeMillis()
            map["dur"] = time - lastStayStartTime
            StatAddEventUtil.reportTypedEvent(index, this@SnsListFragment, map, 5, "stay")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code passed in openPublishPage. A successful publish switches to
        // Following and reloads it, because reloadAfterPublish is now true.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            currentTabName = SnsTab.Following.tabName
            reloadAfterPublish = true
            updateTabIndex()
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding ends the session and showing starts a new one, matching onPause and onResume.
        if (hidden) {
            stopTracking()
        } else {
            startTracking()
        }
    }

    override fun onPause() {
        super.onPause()
        stopTracking()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment that resumes does not start tracking; onHiddenChanged starts it when
        // the fragment is shown.
        if (isVisible) {
            startTracking()
        }
    }

    /**
     * The order matters: video stops first, and both reports read the timestamps before they are
     * set to 0. Zeroing makes a second stop, such as pause followed by hide, skip the stay event.
     */
    private fun stopTracking() {
        stopVideoPlayer()
        trackPageDuration()
        trackStayEvent(selectTabIndex + 1)
        pageStartTime = 0
        lastStayStartTime = 0
    }

    private fun startTracking() {
        autoPlayCurrentTabVideo()
        // Red-dot polling is started with 15000 each time tracking starts.
        presenter.startRedDotPolling(15000)
        lastStayStartTime = System.currentTimeMillis()
        // Page and tab timers start at the same instant.
        pageStartTime = lastStayStartTime
    }

    private fun stopVideoPlayer() {
        VideoPlayerManager.releaseCurrent()
    }

    private fun autoPlayCurrentTabVideo() {
        toSnsFragment(mFragmentPagerAdapter?.primaryFragment)?.autoPlayVisibleVideo()
    }

    override fun removeNoteFromTabs(snsNote: SnsNote) {
        mFragmentPagerAdapter?.run {
            this.getFragments().forEach { fragment ->
                toSnsFragment(fragment)?.removeNote(snsNote)
            }
        }
    }

    override fun showCharmWindow(window: CharmWindowResponse) {
        if (charmDialog == null) {
            // Uses the host activity; the cast throws if the fragment is not attached.
            CharmPopupDialog(activity as Activity).showCharmPopup(window)
        }
    }

    /**
     * true shows the red point. false hides it and clears the Following red dot only while
     * Following is selected; on any other tab the point stays visible.
     */
    override fun updateFollowingRedDot(hasNew: Boolean) {
        if (hasNew) {
            ivRedPoint?.visibility = View.VISIBLE
        } else if (index_tab_layout != null && index_tab_layout.selectedTabPosition == 2) {
            ivRedPoint?.visibility = View.GONE
            if (!hasNew) {
                presenter?.clearFollowingRedDot()
            }
        }
    }

    private fun updateTabIndex() {

        // For example, "following" gives 2 and "popular" gives 0.
        val selectIndex = (if (currentTabName == SnsTab.Following.tabName) 2 else if (currentTabName == SnsTab.Discover.tabName) 1 else 0)
        view_pager.currentItem = selectIndex
        index_tab_layout?.getChildAt(selectIndex)?.findViewById<View>(R.id.select_border)?.visibility = View.VISIBLE

        if (reloadAfterPublish)
            // Reloads the pager's primary fragment after switching, which after a publish lands on
            // Following.
            toSnsFragment(mFragmentPagerAdapter?.primaryFragment)?.scrollToTopAndReload()
    }

    override fun getPageName(): String = "sns"

    private fun toSnsFragment(fragment: BaseFragment?): BaseSnsListFragment? {
        // Fragments of any other type become null, so callers skip them.
        return fragment as? BaseSnsListFragment
    }

    companion object {
        /**
         * Argument keys read in initView: kTitle for the title text and kShowBackKey for the back
         * button choice.
         */
        const val kTitle = "title"
        const val kShowBackKey = "show_back_btn" // 是否展示返回按钮
    }
}
