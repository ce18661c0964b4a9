/*
 * Loads one page of the notes a user liked and turns it into view calls. loadLikedList sends uid,
 * pageNo and pageSize from the view to the liked-list endpoint and passes a successful response's
 * note list to onLikedNotesLoaded. That method chooses between an error, the empty state, note
 * display and end-of-list, and it lays the notes out according to the view's display mode.
 * likeNote and followUser hand off to the shared like and follow presenters.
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
import club.daltelio.ui.sns.common.presenters.LikePresenter;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.model.SnsUserCenterResponseData;
import club.daltelio.ui.sns.profile.view.ISnsUserCenterLikedView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SnsUserCenterLikedPresenter {
    private ISnsUserCenterLikedView view;

    public SnsUserCenterLikedPresenter(ISnsUserCenterLikedView view) {
        this.view = view;
    }

    /**
     * 处理 sns 笔记列表加载出来的数据
     *
     * @param snsNotes   sns 笔记列表
     * @param isNewPage 是否需要检查空数据与分页状态
     */
    public void onLikedNotesLoaded(List<SnsNote> snsNotes, boolean isNewPage) {

        // 数据出错
        if (isNewPage) {
            // The null check, the empty check, showNotes and the no-more-data check all run only
            // when isNewPage is true.
            if (null == snsNotes) {
                if (null != view) {
                    view.showError(FFApplication.getInstance().getResources().getString(R.string.net_error));
                }
                return;
            } else {
                // 第一页，但是数据为 0
                if (view.getPageNo() == 1 && snsNotes.size() == 0) {
                    view.showEmpty();
                    return;
                }
            }
        }

        if (isNewPage) {
            view.showNotes(snsNotes);
        }

        // Mode 100 passes the notes in rows of two. Mode 200 passes them one by one, as image
        // notes for type 1 and video notes for type 2, skipping other types. Any other mode adds
        // nothing beyond showNotes.
        switch (view.getDisplayMode()) {
            case 100:
                List<List<SnsNote>> snsNoteListPairs = splitIntoPairs(snsNotes);
                view.showNotePairs(snsNoteListPairs);
                break;
            case 200:
                for (int i = 0; i < snsNotes.size(); i++) {
                    SnsNote note = snsNotes.get(i);
                    if (note.getNoteType() == 1) {
                        view.showImageNote(note);
                    } else if (note.getNoteType() == 2) {
                        view.showVideoNote(note);
                    }
                }
                break;
            default:
                break;
        }

        // A page shorter than the page size marks the end: 7 notes with a page size of 10 calls
        // showNoMoreData, while exactly 10 does not.
        if (isNewPage && snsNotes.size() < view.getPageSize()) {
            view.showNoMoreData();
        }
    }


    /**
     * 加载用户喜欢的笔记
     */
    public void loadLikedList() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("uid", String.valueOf(view.getUid()));
        params.put("pageNo", String.valueOf(view.getPageNo()));
        params.put("pageSize", String.valueOf(view.getPageSize()));
        BaseRetrofit.INSTANCE.createService(ISnsUserCenterService.class).getLikedListData(params).subscribe(new Observer<BaseResponse<SnsUserCenterResponseData>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<SnsUserCenterResponseData> baseResponse) {
                // hideLoadingState precedes every outcome. On code 51003 an empty list then goes
                // through onLikedNotesLoaded, giving showEmpty on page 1, or showNotes with an
                // empty list and then showNoMoreData on a later page.
                view.hideLoadingState();
                // 无数据
                if (baseResponse.code == 51003) {
                    // 按空列表处理
                    onLikedNotesLoaded(new ArrayList<SnsNote>(), true);
                    return;
                }

                try {
                    List<SnsNote> snsNotes = baseResponse.body.getNoteList();
                    // A null note list reaches onLikedNotesLoaded and becomes the network-error
                    // message there.
                    onLikedNotesLoaded(snsNotes, true);
                } catch (Exception e) {
                    // Exceptions from reading the body, or from the view calls made inside
                    // onLikedNotesLoaded, are only printed.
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

    /**
     * 点赞
     *
     * @param note sns 笔记
     */
    public void likeNote(SnsNote note) {
        // A new LikePresenter handles each call, and nothing here updates the view.
        new LikePresenter().like(note);
    }

    /**
     * 将笔记列表按两个一组进行分割
     */
    public List<List<SnsNote>> splitIntoPairs(List<SnsNote> list) {
        // Builds rows of at most two in list order: 5 notes give [n0,n1], [n2,n3], [n4], and an
        // empty list gives no rows.
        List<List<SnsNote>> pairs = new ArrayList<>();
        for (int i = 0; i < list.size(); i += 2) {
            List<SnsNote> pair = new ArrayList<>();
            pair.add(list.get(i));
            // 如果还有下一个元素，添加到当前组合
            if (i + 1 < list.size()) {
                pair.add(list.get(i + 1));
            }
            pairs.add(pair);
        }
        return pairs;
    }

    /**
     * 关注或者取消关注用户
     */
    public void followUser(Activity activity, SnsUser user, boolean follow, final IFollowPresenter.IOnFollowStatusChangedListener listener) {
        // Works the same as in the follow-list presenter: a fresh FollowPresenter per call, with
        // the result sent to listener.
        FollowPresenter followPresenter = new FollowPresenter(activity);
        followPresenter.follow(user, follow, listener);
    }


}
