/*
 * Click callbacks for follow-list rows: a follow toggle carrying the row position, and a user tap,
 * on top of the base item-click listener.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.widget.recyclerview.RecyclerItemViewClickListener;
import club.daltelio.ui.sns.profile.model.SnsUser;

public interface IFollowerOrFollowingRecyclerViewInterface extends RecyclerItemViewClickListener {
    /**
     * 关注 or 取消关注
     */
    void onFollowClick(int position, SnsUser user, boolean follow);

    /**
     * 点击用户
     */
    void onUserClick(SnsUser user);
}
