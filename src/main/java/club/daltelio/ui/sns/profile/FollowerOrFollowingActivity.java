/*
 * Shows one user's followers or followed users in a paged, refreshable list, with the title and
 * empty-state view chosen by followType. The router binder fills userId, userName and followType,
 * handleRouterIntent creates the presenter, onPostInit wires the title, hints, adapter and refresh
 * or load-more actions, and onAfterCreate posts the first request. The presenter reads getUid,
 * getPageNo, getPageSize and getFollowType, then calls back showUsers, showError and the
 * loading-state methods. The page field is shared state: refresh resets it, load-more raises it
 * and a failed later page lowers it again.
 */
package club.daltelio.ui.sns.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.baselibrary.router.RouterUrlProvider;
import club.daltelio.baselibrary.statistic.PageId;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerAction;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.routerannotaions.Router;
import club.daltelio.routerannotaions.RouterParam;
import club.daltelio.ui.sns.common.presenters.IFollowPresenter;
import club.daltelio.ui.sns.profile.adapter.FollowerOrFollowingAdapter;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.presenter.FollowerOrFollowingPresenter;
import club.daltelio.ui.sns.profile.view.IFollowerOrFollowingRecyclerViewInterface;
import club.daltelio.ui.sns.profile.view.IFollowerOrFollowingView;
import club.daltelio.widget.CustomTitleLinearLayout;

import java.util.Hashtable;
import java.util.List;

/**
 * @Title: FollowerOrFollowingActivity
 * @Description: 我关注的人和我的粉丝，都用同一个页面（标题不同）
 */
@PageId(29)
@Router("/sns_user_center_follower_or_following")
public class FollowerOrFollowingActivity extends BaseActivity implements IFollowerOrFollowingView {

    /**
     * One-based page number, returned to the presenter by getPageNo; it is the single source of
     * paging for all requests.
     */
    private int page = 1;

    /**
     * A response shorter than this is treated in showUsers as the last page.
     */
    private int pageSize = 20;

    @BindView(R.id.follower_or_following_title)
    CustomTitleLinearLayout mTitle;

    @BindView(R.id.follower_or_following_rlv_list)
    RefreshRecyclerView mRlvList;

    //错误
    @BindView(R.id.follower_or_following_error_load)
    LinearLayout mError;

    //加载
    @BindView(R.id.follower_or_following_loading)
    LinearLayout mLoading;

    //默认状态
    @BindView(R.id.follower_or_following_no_following_data)
    LinearLayout mNoFollowingData;

    @BindView(R.id.follower_or_following_no_follower_data)
    LinearLayout mNoFollowerData;

    //默认文字
    @BindView(R.id.follower_or_following_no_following_name)
    TextView mNoFollowingName;

    @BindView(R.id.follower_or_following_no_follower_name)
    TextView mNoFollowerName;



    @BindView(R.id.follower_or_following_find_following)
    Button mFindFollowing;

    /**
     * Created in handleRouterIntent; requestData dereferences it, so any request made before that
     * point would throw NullPointerException.
     */
    private FollowerOrFollowingPresenter presenter;

    /**
     * Compared with CookieHelper.getUserId() in onPostInit to decide between own-profile and
     * other-user wording.
     */
    @RouterParam
    protected long userId;

    @RouterParam
    protected String userName;

    /**
     * FOLLOWING_TYPE (1) or FOLLOWER_TYPE (2); any other value gives an empty title and no
     * empty-state view.
     */
    @RouterParam
    protected int followType;

    private FollowerOrFollowingAdapter adapter;

    @Override
    public int getFollowType() {
        return followType;
    }

    @Override
    public void onPostInit() {
        mTitle.setTitleCenter(getTitleText());
        mTitle.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onBackClick() {
                // The base back handling runs first, then the activity closes.
                super.onBackClick();
                finish();
            }
        });
        String followerHint = "";
        String followingHint = "";
        // For the logged-in user's own list, the find-following button is shown. For anyone else
        // it is hidden, and each hint is prefixed with userName and a space.
        if (userId == CookieHelper.getUserId()) {
            // 自己
            mFindFollowing.setVisibility(View.VISIBLE);
            followerHint = getResources().getString(R.string.sns_user_center_no_data_you_follower_prompt);
            followingHint = getResources().getString(R.string.sns_user_center_no_data_you_following_prompt);
        } else {
            // 其他人
            mFindFollowing.setVisibility(View.GONE);
            followerHint = userName + " " + getResources().getString(R.string.sns_user_center_no_data_other_follower_prompt);
            followingHint = userName + " " + getResources().getString(R.string.sns_user_center_no_data_other_following_prompt);
        }
        // Both hints are set whatever the followType; showUsers later reveals at most one of their
        // containers.
        mNoFollowerName.setText(followerHint);
        mNoFollowingName.setText(followingHint);

        adapter = new FollowerOrFollowingAdapter(this);
        // itemListener is a field initialised at construction, so it is already non-null here.
        adapter.setItemClickListener(itemListener);
        mRlvList.setLayoutManager(new LinearLayoutManager(this));
        mRlvList.setAdapter(adapter);
        // Pull-to-refresh resets page to 1, so showUsers clears the old rows before adding the new
        // ones.
        mRlvList.setRefreshAction(new RecyclerAction() {
            @Override
            public void onAction() {
                page = 1;
                requestData();
            }
        });
        // page is raised before the request; if that page fails, showError lowers it again.
        mRlvList.setLoadMoreAction(new RecyclerAction() {
            @Override
            public void onAction() {
                page++;
                requestData();
            }
        });
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // The first load is posted to the list view's queue, so it runs after the current setup
        // finishes. The full-screen loading view is made visible first, so showLoadingState skips
        // the list spinner for this request.
        mRlvList.post(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mRlvList.setVisibility(View.GONE);
                requestData();
            }
        });

    }

    /**
     * 根据跳转的标识不同获取标题title不同
     */
    private String getTitleText() {
        // Picks the title string from followType; see the field comment for the accepted values.
        switch (followType) {
            case FOLLOWER_TYPE:
                return getResources().getString(R.string.fans);
            case FOLLOWING_TYPE:
                return getResources().getString(R.string.sns_user_center_following_prompt);
            default:
                return "";
        }
    }

    public static final int FOLLOWER_TYPE = 2;
    public static final int FOLLOWING_TYPE = 1;
    /**
     * A negative uid returns without starting anything; zero and positive ids are launched.
     */
    public static void launch(Context context, long uid, String userName, int followType) {
        if (uid < 0) {
            return;
        }
        Intent intent = new Intent(context, FollowerOrFollowingActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These keys and types (long uid, String name, int type) match what the router binder
        // reads and unboxes.
        intent.putExtra("uid", uid);
        intent.putExtra("user_name", userName);
        intent.putExtra("follow_type", followType);
        context.startActivity(intent);
    }

    /**
     * Both list types use the same presenter call; the presenter tells them apart through
     * getFollowType and pages through getPageNo.
     */
    private void requestData() {
        presenter.loadFollowerList();
    }

    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
        presenter = new FollowerOrFollowingPresenter(this);
    }



    private IFollowerOrFollowingRecyclerViewInterface itemListener = new IFollowerOrFollowingRecyclerViewInterface() {

        // Same paging step as the list's load-more action: raise page, then request.
        @Override
        public void onLoadMore() {
            page++;
            requestData();
        }

        @Override
        public void onItemClick(Object o, View v, int position) {

        }

        /**
         * 点击头像到用户中心
         */
        @Override
        public void onUserClick(SnsUser user) {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            // A missing user is reported with an empty uid.
            hashtable.put("uid", user == null ? "" : user.getUid());
            // View event 1 marks an avatar click; view event 2, below, marks a follow click.
            StatAddEventUtil.reportView(mRlvList, 1, FollowerOrFollowingActivity.this, hashtable);
            SnsUserCenterActivity.Companion.start(FollowerOrFollowingActivity.this, user.getUid());
        }

        /**
         * 关注和取消关注
         */
        @Override
        public void onFollowClick(int position, SnsUser user, boolean isFollow) {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("uid", user == null ? "" : user.getUid());
            // state is 1 for a follow and 0 for an unfollow.
            hashtable.put("state", isFollow ? 1 : 0);
            StatAddEventUtil.reportView(mRlvList, 2, FollowerOrFollowingActivity.this, hashtable);
            presenter.followUser(FollowerOrFollowingActivity.this, user, isFollow, new IFollowPresenter.IOnFollowStatusChangedListener() {

                @Override
                public void followChanged(boolean isFollow) {
                    // The row's user object is updated and set back at the same position so the
                    // adapter redraws it. A failure is only logged, so the row keeps its old
                    // state.
                    user.setFollowing(isFollow ? 1 : 0);
                    adapter.setItem(user, position);
                }

                @Override
                public void followFailed(Throwable e) {
                    ActionLog.log("follower_failed", e.getMessage());
                }
            });
        }
    };

    /**
     * presenter中获取row的接口，需要加页码，默认20条
     */
    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 返回用户id
     */
    @Override
    public long getUid() {
        return userId;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_follower_or_following;
    }

    @Override
    public void showUsers(List<SnsUser> users) {
        // The network end mark is taken for every page, including the empty and null cases below.
        getPerformanceRecorder().markNetworkEnd();
        // A null list means the load failed, so the full error view replaces the list.
        if (users == null) {
            mError.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.GONE);
        } else {
            // Only an empty first page counts as "no data"; an empty later page falls through to
            // the append branch.
            if (page == 1 && users.size() == 0) {
                // 第一页并且无数据
                if (followType == FOLLOWER_TYPE) {
                    mRlvList.setVisibility(View.GONE);
                    mNoFollowerData.setVisibility(View.VISIBLE);
                } else if (followType == FOLLOWING_TYPE) {
                    mRlvList.setVisibility(View.GONE);
                    mNoFollowingData.setVisibility(View.VISIBLE);
                }
            } else {
                // 第一页或者加载更多
                if (page == 1) {
                    // The first page replaces existing rows, so a refresh does not duplicate them.
                    adapter.clear();
                }
                adapter.addAll(users);
                // A short page adds the no-more footer. For example, 13 rows shows it, while 20
                // rows does not; in that case the next load-more returns 0 rows and the footer
                // appears then.
                if (users.size() <  pageSize) {
                    adapter.showFooter(FFApplication.getInstance().getResources().getString(R.string.sns_user_center_no_more_prompt), false);
                }
                if (page == 1) {
                    // Render time is recorded only for the first page.
                    getPerformanceRecorder().markRenderEnd();
                }
            }
        }
    }

    @Override
    public void sendPageStatistics() {
        super.sendPageStatistics();
        // The list is tagged with module id 1 after the base statistics are sent.
        mRlvList.setTag(R.id.module_id, 1);
    }

    @OnClick(R.id.follower_or_following_find_following)
    public void findFollowing() {
        RouterManager.openUrl(this, RouterUrlProvider.snsUrl("popular", false));
    }

    @OnClick(R.id.network_error_btn_reload)
    public void reloadData() {
        // Shows the full loading view again and retries with the current page value, which is 1
        // after a first-page failure.
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        requestData();
    }

    @Override
    public String getPageName() {
        return "sns_user_center_follower_or_following";
    }

    @Override
    public void showLoadingState() {
        // If the initial loading view is already gone, the list's refresh spinner shows the
        // loading state instead.
        if (mLoading.getVisibility() == View.GONE) {
            mRlvList.showRefreshing();
        }
    }

    @Override
    public void hideLoadingState() {
        // If the initial loading view is still up, it is swapped for the list.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.VISIBLE);
        }
        // Any pull-to-refresh spinner is stopped on every completion.
        mRlvList.finishRefresh();

    }

    @Override
    public void showError(String s) {
        ToastUtils.showText(s);
        // 网络请求异常的处理
        if (page == 1) {
            getPerformanceRecorder().markNetworkEnd();
            getPerformanceRecorder().markRenderEnd();
            mError.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.GONE);
        } else {
            page--;
            // The footer uses the load-again text with flag true, whereas the no-more footer
            // passes false.
            adapter.showFooter(FFApplication.getInstance().getResources().getString(R.string.load_again), true);
        }
    }

    public void showMessage(String s) {
    }

}
