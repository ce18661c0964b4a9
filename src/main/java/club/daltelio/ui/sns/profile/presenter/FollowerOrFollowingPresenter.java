/*
 * Loads one page of a user's follow list for a view and relays follow or unfollow actions.
 * loadFollowerList reads uid, followType, pageNo and pageSize from the view on each call and sends
 * them as strings to the follow-list endpoint. It then reports back through the view:
 * hideLoadingState, then, depending on the response, showUsers, showError or nothing. The view
 * must hold the right paging values before each load, because the presenter keeps no paging state
 * of its own.
 */
package club.daltelio.ui.sns.profile.presenter;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.ui.sns.common.presenters.FollowPresenter;
import club.daltelio.ui.sns.common.presenters.IFollowPresenter;
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;
import club.daltelio.ui.sns.profile.view.IFollowerOrFollowingView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

public class FollowerOrFollowingPresenter {
    private IFollowerOrFollowingView view;

    public FollowerOrFollowingPresenter(IFollowerOrFollowingView view) {
        this.view = view;
    }

    /**
     * 关注或者取消关注用户
     */
    public void followUser(Activity activity, SnsUser user, boolean follow, final IFollowPresenter.IOnFollowStatusChangedListener listener) {
        // A new FollowPresenter is built per call around the given activity; the outcome reaches
        // the caller only through listener.
        FollowPresenter followPresenter = new FollowPresenter(activity);
        followPresenter.follow(user, follow, listener);
    }

    public void loadFollowerList() {
        Map<String, Object> params = new ArrayMap<>();
        // All four values go out as strings; for example, page 2 of size 20 sends pageNo "2" and
        // pageSize "20".
        params.put("uid", String.valueOf(view.getUid()));
        params.put("followType", String.valueOf(view.getFollowType()));
        params.put("pageNo", String.valueOf(view.getPageNo()));
        params.put("pageSize", String.valueOf(view.getPageSize()));
        BaseRetrofit.INSTANCE.createService(ISnsUserCenterService.class).getFollowListData(params).subscribe(new Observer<BaseResponse<SnsUserCenterResponseData>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<SnsUserCenterResponseData> userCenterSnsMyLikeBeanBaseResponse) {
                // hideLoadingState runs first on every response, before the code check, so it runs even
                // when no list is shown.
                view.hideLoadingState();
                // 无数据
                if (userCenterSnsMyLikeBeanBaseResponse.code == 51003) {
                    // On this code the view gets no further call, so any list already shown stays
                    // as it is and no error appears.
                    return;
                }
                try {
                    List<SnsUser> users = userCenterSnsMyLikeBeanBaseResponse.body.getUserList();
                    // A response whose body carries no user list is reported with the
                    // network-error message.
                    if (null == users) {
                        if (null != view) {
                            view.showError(FFApplication.getInstance().getResources().getString(R.string.net_error));
                        }
                    } else {
                        view.showUsers(users);
                    }
                } catch (Exception e) {
                    // An exception while reading the body, such as a missing body, is only
                    // printed, and the view then receives neither showUsers nor showError.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("SnsPresenter", "e" + e.getMessage());
                view.hideLoadingState();
                if (null != view) {
                    view.showError(FFApplication.getInstance().getResources().getString(R.string.net_error));
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }
}
