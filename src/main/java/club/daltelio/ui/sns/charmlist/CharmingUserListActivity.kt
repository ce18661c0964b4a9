/*
 * Base screen for a charm ranking, where each subclass picks the ranking through getRankType. On
 * creation and on every pull-to-refresh it asks the presenter for the ranking page and, when
 * someone is logged in, for that user's own standing. The presenter answers through showCharmPage
 * and showSelfCharm. The page is one RecyclerView: a CharmPageHeader holding the first three
 * users, then the rest of the list in a TopCharmUserAdapter, joined by HeaderAndFooterWrapper. The
 * progress bar covers the first load, while a pull-to-refresh relies on the refresh layout's own
 * indicator.
 */
package club.daltelio.ui.sns.charmlist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.RoundAvatarView
import club.daltelio.baselibrary.widget.recyclerview.HeaderAndFooterWrapper
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.utils.UserUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class CharmingUserListActivity : BaseMVPActivity<CharmingUserListContract.Presenter>(), CharmingUserListContract.View {

    /**
     * The value is passed unchanged to both loadCharmList and loadSelfCharm.
     */
    abstract fun getRankType(): Int

    override fun createPresenter(): CharmingUserListContract.Presenter {
        return CharmingUserListPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_charm_list
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        presenter.loadCharmList(getRankType())
        // When logged out, loadSelfCharm is never called, so layout_me keeps whatever visibility
        // the layout gives it.
        if (LoginHelper.isLoggedIn()) {
            presenter.loadSelfCharm(getRankType())
        }
    }

    override fun showLoadingState() {
        super.showLoadingState()
        // The progress bar is shown only when the refresh layout is not refreshing.
        if (!findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        }
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        // finishRefresh() is called only while the layout is refreshing.
        if (findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
    }

    override fun onPostInit() {
        super.onPostInit()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // A refresh re-runs onAfterCreate in full, including super.onAfterCreate(), and so
            // reloads both requests.
            onAfterCreate()
        }
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        })
    }

    override fun showSelfCharm(info: UserWeeklyCharmInfo) {
        findViewById<View>(R.id.layout_me).visibility = View.VISIBLE
        info.apiSnsUser.run {
            findViewById<RoundAvatarView>(R.id.iv_me).setAvatar(this.avatar, this.userName)
            findViewById<RoundAvatarView>(R.id.iv_me).setOnClickListener {
                // Opens the profile for UserUtils.getCurrentUid(), not a uid taken from info.
                SnsUserCenterActivity.start(context, UserUtils.getCurrentUid())
            }
            findViewById<TextView>(R.id.tv_charm_value).text = getString(R.string.charisma_score,
                info.score)
            findViewById<TextView>(R.id.tv_name).text = this.userName
        }
        info.ranking.run {
            // A ranking of 0 shows the not_on_the_list text; any other value is shown as the
            // number, e.g. 7 shows "7".
            findViewById<TextView>(R.id.tv_rank).text = if (this == 0) {
                getString(R.string.not_on_the_list)
            } else {
                this.toString()
            }
        }
    }


    override fun showCharmPage(data: CharmingPageData) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // A new header, adapter and wrapper are built on each call and replace the old adapter, so
        // a refresh does not add duplicate rows.
        val header = CharmPageHeader(this, recyclerView).bind(data)
        val userList = data.userList
        val count = userList.size
        val adapter = TopCharmUserAdapter()
        // The first three users already sit in the header, so the adapter takes the list from
        // index 3: 10 users give subList(3, 10), which is 7 rows. With 3 or fewer users the
        // adapter stays empty and has no click listener.
        if (count > 3) {
            val appendList = userList.subList(3, count)
            adapter.appendAll(appendList, false)
            adapter.setItemClickListener { bean, itemView, position ->
                bean?.apiSnsUser?.run {
                    SnsUserCenterActivity.start(context, this.uid)
                }
            }
        }
        val adapterWrapper = HeaderAndFooterWrapper(adapter)
        adapterWrapper.addHeaderView(header)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapterWrapper
    }
}
