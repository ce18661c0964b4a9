/*
 * Base screen for lists of notes similar to one note: it reads the note id from the routing intent
 * and passes it to a SimilarNotesPresenter that loads the list page by page. Subclasses choose the
 * adapter. The load-more base class drives loading through the recycler, progress and refresh
 * views found here. An anonymous IBaseSnsInterface is set as the adapter's item click listener and
 * sends item actions to the like, follow and delete presenters or to URL and user-center
 * navigation. Login goes out with request code 1, and onActivityResult tells the stored login
 * listener once the user is logged in.
 */
package club.daltelio.ui.sns.index.discover.similar

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.daltelio.R
import club.daltelio.baselibrary.extention.setModuleId
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreActivity
import club.daltelio.baselibrary.pattern.loadmore.LoadMoreContract
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface
import club.daltelio.ui.sns.common.presenters.DeletePresenter
import club.daltelio.ui.sns.common.presenters.FollowPresenter
import club.daltelio.ui.sns.common.presenters.IDeletePresenter
import club.daltelio.ui.sns.common.presenters.IFollowPresenter
import club.daltelio.ui.sns.common.presenters.ILoginListener
import club.daltelio.ui.sns.common.presenters.LikePresenter
import club.daltelio.ui.sns.index.model.ApiNoteAdv
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.index.model.SnsNote
import club.daltelio.ui.sns.profile.SnsUserCenterActivity
import club.daltelio.ui.sns.profile.model.SnsUser
import club.daltelio.utils.UriUtils
import club.daltelio.widget.CustomTitleLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class SimilarNotesActivity : LoadMoreActivity<SnsNote>(), SimilarNotesContract.View {

    override fun getLayoutResId(): Int = R.layout.activity_similar_notes

    /**
     * Stays 0 when the intent carries no note_id.
     */
    private var noteId = 0L

    override fun handleRouterIntent() {
        // The id arrives as a string extra; if it is absent the value becomes 0, and a non-numeric
        // string makes toLong throw. It is assigned before super runs, so any work the base class
        // does inside handleRouterIntent already sees it.
        noteId = intent.getStringExtra("note_id")?.toLong() ?: 0L
        super.handleRouterIntent()
    }

    override fun getRecyclerView(): RecyclerView = findViewById(R.id.recycler_view)

    override fun getLoadingView(): View = findViewById(R.id.progress_bar)

    override fun getRefreshLayout(): SmartRefreshLayout = findViewById(R.id.refresh_layout)

    override fun onPostInit() {
        super.onPostInit()
        // Registers the anonymous listener below with the adapter, so actions on list items reach
        // the like, follow, delete and navigation handlers.
        getAdapter().setItemClickListener(listClickListener as BaseRecyclerItemViewClickListener<SnsNote>)
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        })
    }

    /**
     * Builds the presenter from noteId, so this must run after handleRouterIntent has filled it
     * in, or the request would use 0.
     */
    override fun createPresenter(): LoadMoreContract.Presenter<SnsNote> = SimilarNotesPresenter(noteId, this)

    override fun sendPageStatistics() {
        super.sendPageStatistics()
        // Tags the recycler view with module id 1 after the base statistics have been sent.
        getRecyclerView().setModuleId(1)
    }

    /**
     * Keeps only the most recent listener given to addLoginStatusChangeListener; onActivityResult
     * calls it after a successful login.
     */
    private var loginListener: ILoginListener.ILoginStatusChangeListener? = null

    companion object

    /**
     * These presenters are built when the activity object is constructed, before any lifecycle
     * callback runs.
     */
    private val likePresenter = LikePresenter()
    private val followPresenter = FollowPresenter(this)
    private var deletePresenter = DeletePresenter(this)

    private val listClickListener = object : IBaseSnsInterface {
        override fun deleteNote2(note: SnsNote, listener: IDeletePresenter.IOnDeleteStatusChangedListener?) {
            // On success the deleted note is removed from the adapter, so the list updates without
            // a reload. On failure the list stays as it is.
            deletePresenter.deleteNote2(note, object : IDeletePresenter.IOnDeleteStatusChangedListener {
                override fun onDeleteSucceeded(note: SnsNote) {
                    getAdapter().remove(note)
                }

                override fun onDeleteFailed() {
                }
            })
        }

        override fun openUserCenter(userId: Long) {
            SnsUserCenterActivity.start(context, userId)
        }

        override fun onAdvClick(data: ApiNoteAdv) {
            UriUtils.openUrl(context, data.jumpUrl)
        }

        override fun onProductClick(data: ApiSimpleProduct) {
            UriUtils.openUrl(this@SimilarNotesActivity, data.detailUrl)
        }

        fun onNoteClick() {
        }

        override fun like(snsNote: SnsNote) {
            likePresenter.like(snsNote)
        }

        override fun follow(snsUser: SnsUser, isFollow: Boolean, listener: IFollowPresenter.IOnFollowStatusChangedListener?) {
            followPresenter.follow(snsUser, isFollow, listener)
        }

        override fun addLoginStatusChangeListener(loginListener: ILoginListener.ILoginStatusChangeListener) {
            this@SimilarNotesActivity.loginListener = loginListener
            // Request code 1 here must match the check in onActivityResult, which is what resumes
            // the pending action after login.
            RouterManager.openUrlForResult(context, RouterUrlProvider.loginUrl(), 1)
        }

        override fun getStatusMap(): SparseArray<Int>? {
            // No per-item status map is supplied.
            return null
        }

        override fun openUrl(url: String) {
            UriUtils.openUrl(context, url)
        }

        override fun asBaseView(): IBaseView? {
            // Exposes this activity as the base view for callers of the interface.
            return this@SimilarNotesActivity
        }

        override fun onItemClick(item: Any?, view: View?, position: Int) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both a RESULT_OK from the login screen and a logged-in state in LoginHelper are needed
        // before the stored listener is told.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (LoginHelper.isLoggedIn()) {
                loginListener?.onLoginSuccess()
            }
        }
    }
}
