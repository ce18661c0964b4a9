/*
 * Screen side of FollowerOrFollowingPresenter: it supplies the uid, follow type and paging values
 * sent with each request, and it receives users or an error.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.ui.sns.profile.model.SnsUser;

import java.util.List;

public interface IFollowerOrFollowingView extends IBaseView {

    void showUsers(List<SnsUser> users);

    void showError(String errorMsg);

    long getUid();

    int getFollowType();

    int getPageNo();

    int getPageSize();
}
