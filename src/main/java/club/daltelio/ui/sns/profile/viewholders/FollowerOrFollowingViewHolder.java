/*
 * Shows one user in a follower or following list: avatar, name, an optional official tag and a
 * follow or unfollow button, with clicks reported to the list. bindData fills the views from a
 * SnsUser and stores it through the base class. The click handlers then read it back with getData
 * and report it, together with the row position, to the listener, which must implement
 * IFollowerOrFollowingRecyclerViewInterface. The fields are set by the generated binding when
 * ButterKnife.bind runs in the constructor.
 */
package club.daltelio.ui.sns.profile.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.baselibrary.net.CookieHelper;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.widget.VerifyAvatarView;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.ui.sns.profile.view.IFollowerOrFollowingRecyclerViewInterface;

import com.ixrera.R;

public class FollowerOrFollowingViewHolder extends BaseViewHolder<SnsUser> {

    @BindView(R.id.avatar)
    VerifyAvatarView mAvatar;
    @BindView(club.daltelio.R.id.verify_info)
    TextView mVerifyInfo;
    @BindView(R.id.follow_or_unfollow_view_txt_follow)
    TextView mTxtFollow;
    @BindView(club.daltelio.R.id.follower_or_following_item_txt_name)
    TextView mTxtName;
    @BindView(R.id.follow_or_unfollow_view_txt_unfollow)
    TextView mTxtUnfollow;

    /**
     * Both buttons share this handler and are told apart by view id. The unfollow button passes
     * false and the follow button passes true. The listener is cast on each click, so a listener
     * of another type throws ClassCastException here.
     */
    @OnClick({R.id.follow_or_unfollow_view_txt_follow, R.id.follow_or_unfollow_view_txt_unfollow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.follow_or_unfollow_view_txt_unfollow:
                ((IFollowerOrFollowingRecyclerViewInterface) mRecyclerItemViewClickListener).onFollowClick(getLayoutPosition(), getData(), false);
                break;
            case R.id.follow_or_unfollow_view_txt_follow:
                ((IFollowerOrFollowingRecyclerViewInterface) mRecyclerItemViewClickListener).onFollowClick(getLayoutPosition(), getData(), true);
                break;
        }
    }

    /**
     * The base class inflates the given layout into itemView. The views are bound only when that
     * view exists, so the fields stay null otherwise.
     */
    public FollowerOrFollowingViewHolder(ViewGroup parent) {
        super(parent, club.daltelio.R.layout.follower_or_following_item);
        View view = this.itemView;
        if (view != null) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void bindData(final SnsUser data) {
        // The base call stores the user, and the click handlers later read it back with getData.
        super.bindData(data);
        long userId = data.getUid();
        int isFollowed = data.isFollowing();
        mAvatar.bind(data.getAvatar(), data.getUserName(), data.getInfluencerTag() > 0, VerifyAvatarView.Companion.fromValue(data.getCharismaTop()));
        // The current user and official accounts get no follow buttons
        if (userId != CookieHelper.getUserId() && !data.isOfficialAccountUser()) {
            // Only the value 1 counts as followed. Any other value, such as 0 or 2, shows the
            // follow button.
            if (isFollowed == 1) {
                mTxtFollow.setVisibility(View.GONE);
                mTxtUnfollow.setVisibility(View.VISIBLE);
            } else {
                mTxtFollow.setVisibility(View.VISIBLE);
                mTxtUnfollow.setVisibility(View.GONE);
            }
        } else {
            mTxtFollow.setVisibility(View.GONE);
            mTxtUnfollow.setVisibility(View.GONE);
        }
        // A null or empty name shows as an empty string rather than whatever the view held from an
        // earlier row.
        mTxtName.setText(StringUtils.isNotEmpty(data.getUserName()) ? data.getUserName() : "");

        // The tag line is hidden when there is no tag, so a recycled row does not keep the
        // previous user's tag.
        if (StringUtils.isNotEmpty(data.getOfficialTag())) {
            mVerifyInfo.setText(data.getOfficialTag());
            mVerifyInfo.setVisibility(View.VISIBLE);
        } else {
            mVerifyInfo.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and captures this bind's user, replacing the listener
        // left from the row's previous user.
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IFollowerOrFollowingRecyclerViewInterface) mRecyclerItemViewClickListener).onUserClick(data);
            }
        });

    }
}
