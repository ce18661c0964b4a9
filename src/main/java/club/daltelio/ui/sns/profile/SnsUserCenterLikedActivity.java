/*
 * Shows a paged list of the notes a user liked, handing all loading to
 * SnsUserCenterLikedPresenter, which reports back through the ISnsUserCenterLikedView callbacks.
 * handleRouterIntent creates the presenter and onPostInit builds the adapter and list, and
 * loadLikedNotes needs both. initData then posts the first load. The page, pageSize and showType
 * fields are read by the presenter through getPageNo, getPageSize and getDisplayMode, so they
 * control which page is fetched and how rows are laid out. Fetched notes are cached in notes, so
 * switching the display mode can rebuild the list without fetching again. Taps on list items come
 * back through recyclerViewInterface, which opens screens, reports statistics or forwards follow
 * and like actions to the presenter.
 */
package club.daltelio.ui.sns.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.statistic.PageId;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerAction;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.player.MediaPlayerManager;
import club.daltelio.player.VideoPlayerManager;
import club.daltelio.routerannotaions.Router;
import club.daltelio.routerannotaions.RouterParam;
import club.daltelio.ui.sns.common.presenters.IDeletePresenter;
import club.daltelio.ui.sns.common.presenters.IFollowPresenter;
import club.daltelio.ui.sns.common.presenters.ILoginListener;
import club.daltelio.ui.sns.index.SnsCustomScrollListener;
import club.daltelio.ui.sns.index.SnsDetailActivity;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.viewholders.SnsPhotosViewHolder;
import club.daltelio.ui.sns.index.viewholders.SnsVideoViewHolder;
import club.daltelio.ui.sns.profile.adapter.SnsUserCenterLikedAdapter;
import club.daltelio.ui.sns.profile.decoration.SnsUserCenterSpaceItemDecoration;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.presenter.SnsUserCenterLikedPresenter;
import club.daltelio.ui.sns.profile.view.ISnsUserCenterLikedRecyclerViewInterface;
import club.daltelio.ui.sns.profile.view.ISnsUserCenterLikedView;
import club.daltelio.ui.sns.profile.viewholders.SnsUserCenterListPhotoViewHolder;
import club.daltelio.utils.UriUtils;
import club.daltelio.widget.CustomTitleLinearLayout;
import club.daltelio.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 我的收藏列表
 */
@PageId(30)
@Router("/sns_user_center_liked")
public class SnsUserCenterLikedActivity extends BaseActivity implements
        ISnsUserCenterLikedView {
    @BindView(R.id.sns_user_center_liked_title)
    CustomTitleLinearLayout mTitle;
    @BindView(R.id.sns_user_center_liked_rlv_list)
    RefreshRecyclerView mRlvList;
    @BindView(R.id.sns_user_center_liked_error_load)
    LinearLayout mError;
    @BindView(R.id.sns_user_center_liked_loading)
    LinearLayout mLoading;
    @BindView(R.id.sns_user_center_liked_list)
    LinearLayout mLikedList;
    @BindView(R.id.sns_user_center_liked_empty)
    LinearLayout mLikedEmpty;
    @BindView(R.id.sns_btn)
    View mLoginBtn;
    @BindView(R.id.sns_user_center_list_txt_change)
    IconFontTextView mTxtChange;

    private SnsUserCenterLikedPresenter presenter;
    private SnsUserCenterLikedAdapter adapter;
    /**
     * Handed to the adapter's item callbacks through getStatusMap, so item status is kept here by
     * the activity and not by each holder.
     */
    private SparseArray statusMap = new SparseArray();
    /**
     * Page numbers start at 1. A refresh resets page to 1, load-more increments it before loading,
     * and showError decrements it again when a later page fails.
     */
    private int page = 1;
    private int pageSize = 20;
    // 200: 普通模式, 100: 列表模式
    private int showType = 200;

    /**
     * Filled from the "uid" launch extra by the generated router binding, then read by the
     * presenter through getUid.
     */
    @RouterParam
    protected long uid;
    /**
     * Holds every note received since the last first-page load, so changeShowType can rebuild the
     * rows from it.
     */
    private List<SnsNote> notes = new ArrayList<SnsNote>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sns_user_center_liked;
    }

    @Override
    public void initData() {
        super.initData();
        // Posting to the list view runs the loading-state switch and first request on the UI
        // thread after the current work finishes, not inside initData.
        mRlvList.post(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mLikedList.setVisibility(View.GONE);
                loadLikedNotes();
            }
        });
    }

    @Override
    public void showLoadingState() {
        // The refresh spinner is shown only once the initial spinner is gone; until then the
        // initial spinner shows the loading state.
        if (mLoading.getVisibility() == View.GONE) {
            mRlvList.showRefreshing();
        }
    }

    @Override
    public void hideLoadingState() {
        // During the first load, swap the spinner for the list, and stop any running refresh or
        // load-more indicator.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLikedList.setVisibility(View.VISIBLE);
        }
        mRlvList.finishRefresh();
    }

    @Override
    public void onPostInit() {
        mTitle.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });
        // The toggle shows the array-list icon while in mode 200 and the list icon otherwise, as
        // getShowTypeIcon decides.
        mTxtChange.setText(getShowTypeIcon());
        adapter = new SnsUserCenterLikedAdapter(this);
        adapter.setItemClickListener(recyclerViewInterface);
        mRlvList.setLayoutManager(new LinearLayoutManager(this));
        // Only the last of the four spacing values is non-zero: 10 dp converted to pixels for this
        // screen's density.
        mRlvList.addItemDecoration(new SnsUserCenterSpaceItemDecoration(0, 0, 0, DensityUtils.dipToPx(this, 10)));
        mRlvList.setAdapter(adapter);
        mRlvList.setRefreshAction(new RecyclerAction() {
            @Override
            public void onAction() {
                // Setting page back to 1 makes showNotes clear the adapter and the cache before
                // the fresh first page is added.
                page = 1;
                loadLikedNotes();
            }
        });
        mRlvList.setLoadMoreAction(new RecyclerAction() {
            @Override
            public void onAction() {
                // The page is advanced before the request. If the request fails, showError steps
                // it back, so a retry asks for the same page.
                page++;
                loadLikedNotes();
            }
        });

        mRlvList.getRecyclerView().addOnScrollListener(new SnsCustomScrollListener());
    }

    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
        // Created here because loadLikedNotes and the follow and like callbacks all dereference
        // presenter.
        presenter = new SnsUserCenterLikedPresenter(this);
    }

    private String getShowTypeIcon() {
        if (showType == 200) {
            return getResources().getString(R.string.fa_icon_array_list);
        } else {
            return getResources().getString(R.string.fa_icon_list);
        }
    }

    @OnClick(R.id.sns_user_center_list_txt_change)
    public void changeShowType() {
        // Flips between 200 and 100. The statistics "state" is 1 after switching to 200 and 0
        // after switching to 100.
        showType = (showType == 200) ? 100 : 200;
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("state", showType == 200 ? 1 : 0);
        StatAddEventUtil.reportEvent(mRlvList, 2,
                this, params, 1);
        mTxtChange.setText(getShowTypeIcon());
        // Empties the adapter and gives the cached notes back to the presenter, so the rows are
        // rebuilt for the new mode.
        adapter.clear();
        presenter.onLikedNotesLoaded(notes, false);
    }

    @Override
    public void showNoMoreData() {
        // Shows the no-more-data text in the footer. The false flag differs from the retry footer
        // in showError, which passes true.
        adapter.showFooter(FFApplication.getInstance().getResources().getString(R.string.no_more_message), false);
    }

    @Override
    public long getUid() {
        return uid;
    }


    /**
     * 加载用户点赞过的笔记列表
     */
    private void loadLikedNotes() {
        presenter.loadLikedList();
    }

    @Override
    public void showNotePairs(List<List<SnsNote>> pairs) {
        // Each inner list becomes one row held by SnsUserCenterListPhotoViewHolder, so several
        // notes share a row.
        for (int i = 0; i < pairs.size(); i++) {
            adapter.addItemWithHolder(SnsUserCenterListPhotoViewHolder.class, pairs.get(i));
        }
    }

    @Override
    public void showVideoNote(SnsNote note) {
        adapter.addItemWithHolder(SnsVideoViewHolder.class, note);
    }

    @Override
    public void showImageNote(SnsNote note) {
        adapter.addItemWithHolder(SnsPhotosViewHolder.class, note);
    }

    @Override
    public int getDisplayMode() {
        // Returns 200 or 100, the only two values changeShowType alternates between.
        return showType;
    }

    @Override
    public void showEmpty() {
        // Starting the recorder and stopping it at once records the empty outcome, as a first page
        // does in showNotes.
        getPerformanceRecorder().start();
        getPerformanceRecorder().stop();

        // Hides the login button and the list so that only the empty-state layout stays visible.
        mLoginBtn.setVisibility(View.GONE);
        mLikedList.setVisibility(View.GONE);
        mLikedEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public void showError(String message) {
        // A failed first page replaces the screen with the error view. A failed later page keeps
        // the list visible and offers a retry footer and a toast.
        if (page == 1) { // 第一页加载失败
            getPerformanceRecorder().start();
            getPerformanceRecorder().stop();
            showErrorView();
        } else {
            // Undoes the increment made by load-more. For example, a failed page 3 sets page back
            // to 2, so the next load-more requests page 3 again.
            page--;
            adapter.showFooter(FFApplication.getInstance().getResources()
                    .getString(R.string.load_again), true);
            ToastUtils.showText(message);
        }
    }

    private void showErrorView() {
        mError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mLikedList.setVisibility(View.GONE);
    }

    @Override
    public void showNotes(List<SnsNote> _notes) {
        getPerformanceRecorder().start();
        // A null list leaves both the cache and the adapter untouched.
        if (_notes == null) {
            return;
        }
        // A first page replaces what was there before. For example, after a refresh from page 3
        // with 60 cached notes, those 60 are dropped before the new 20 are added.
        if (page == 1) {
            adapter.clear();
            notes.clear();
        }
        notes.addAll(_notes);
        // The recorder is stopped only for the first page, so later pages do not close the
        // measurement.
        if (page == 1) {
            getPerformanceRecorder().stop();
        }
    }

    @Override
    public void evaluateScript(String script) {

    }

    public static void start(Context context, long uid) {
        // A negative uid opens nothing, while 0 and above are passed on.
        if (uid < 0) {
            return;
        }
        Intent intent = new Intent(context, SnsUserCenterLikedActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The "uid" key must match the key that SnsUserCenterLikedActivity$$Router reads.
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @OnClick(R.id.network_error_btn_reload)
    public void reloadingDada() {
        // The page is still 1 here, because the error view is only shown after a first-page
        // failure, so this retries the first page.
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        loadLikedNotes();

    }

    /**
     * Passed to the adapter in onPostInit, so item views call back into this activity without
     * holding a reference to it.
     */
    private ISnsUserCenterLikedRecyclerViewInterface recyclerViewInterface =
            new ISnsUserCenterLikedRecyclerViewInterface() {
                @Override
                public void openUserCenter(long uid) {
                    SnsUserCenterActivity.Companion.start(SnsUserCenterLikedActivity.this, uid);
                }

                @Override
                public void onLoadMore() {
                    // Works like the list's own load-more action: it advances the page first and
                    // relies on showError to step it back on failure.
                    page++;
                    loadLikedNotes();
                }

                @Override
                public SparseArray<Integer> getStatusMap() {
                    return statusMap;
                }

                @Override
                public void follow(SnsUser user, boolean isFollow,
                                       @Nullable IFollowPresenter.IOnFollowStatusChangedListener listener) {
                    presenter.followUser(SnsUserCenterLikedActivity.this, user, isFollow, listener);
                }

                @Override
                public void onNoteClick(SnsNote note) {
                    Hashtable<String, Object> params = new Hashtable<>();
                    // Reports the tapped note's id before opening its detail screen.
                    params.put("noteid", note.getNoteId());
                    StatAddEventUtil.reportEvent(
                            mRlvList,
                            1,
                            SnsUserCenterLikedActivity.this,
                            params,
                            2);
                    SnsDetailActivity.start(SnsUserCenterLikedActivity.this, note);
                }

                @Override
                public void deleteNote2(@NotNull SnsNote note, IDeletePresenter.IOnDeleteStatusChangedListener listener) {

                }

                @Override
                public IBaseView asBaseView() {
                    return SnsUserCenterLikedActivity.this;
                }

                @Override
                public void onAdvClick(ApiNoteAdv item) {
                    UriUtils.getInstance();
                    UriUtils.openUrl(SnsUserCenterLikedActivity.this, item.getJumpUrl());
                }

                @Override
                public void onProductClick(ApiSimpleProduct item) {
                    UriUtils.getInstance();
                    UriUtils.openUrl(SnsUserCenterLikedActivity.this, item.getDetailUrl());
                }

                @Override
                public void openUrl(String url) {
                    UriUtils.getInstance();
                    UriUtils.openUrl(SnsUserCenterLikedActivity.this, url);
                }

                @Override
                public void onItemClick(Object item, View view, int position) {

                }

                @Override
                public void addLoginStatusChangeListener(@NotNull ILoginListener.ILoginStatusChangeListener listener) {

                }

                @Override
                public void like(@NotNull SnsNote note) {
                    // Liking is delegated to the presenter, and no view state changes here.
                    presenter.likeNote(note);

                }
            };

    @Override
    public String getPageName() {
        // Returns the same name that is used in the @Router path.
        return "sns_user_center_liked";
    }

    @Override
    public void sendPageStatistics() {
        super.sendPageStatistics();
        // Tags the list with module id 1 after the base statistics are sent.
        mRlvList.setTag(R.id.module_id, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases both the audio and the video player when the screen pauses, so playback stops
        // once the activity is no longer in front.
        MediaPlayerManager.INSTANCE.release();
        VideoPlayerManager.INSTANCE.releaseCurrent();
    }
}
