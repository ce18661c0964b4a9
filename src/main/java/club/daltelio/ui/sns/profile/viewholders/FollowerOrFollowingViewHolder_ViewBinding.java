/*
 * Connects FollowerOrFollowingViewHolder's fields to views found in its layout and wires both
 * button clicks to its onViewClicked. The constructor looks up each required view, casts it,
 * assigns it to the holder and keeps the two clickable views. unbind clears the fields and
 * listeners and may run only once.
 */
package club.daltelio.ui.sns.profile.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.baselibrary.widget.VerifyAvatarView;

import com.ixrera.R;

public class FollowerOrFollowingViewHolder_ViewBinding implements Unbinder {
  private FollowerOrFollowingViewHolder target;

  /**
   * Kept so unbind can detach the click listener from the follow button.
   */
  private View followView;

  private View unfollowView;

  @UiThread
  public FollowerOrFollowingViewHolder_ViewBinding(final FollowerOrFollowingViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the message names the
    // field that needed it.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = Utils.castView(view, R.id.avatar, "field 'mAvatar'", VerifyAvatarView.class);
    view = Utils.findRequiredView(source, club.daltelio.R.id.verify_info, "field 'mVerifyInfo'");
    target.mVerifyInfo = Utils.castView(view, club.daltelio.R.id.verify_info, "field 'mVerifyInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.follow_or_unfollow_view_txt_follow, "field 'mTxtFollow' and method 'onViewClicked'");
    target.mTxtFollow = Utils.castView(view, R.id.follow_or_unfollow_view_txt_follow, "field 'mTxtFollow'", TextView.class);
    followView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not send two follow requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, club.daltelio.R.id.follower_or_following_item_txt_name, "field 'mTxtName'");
    target.mTxtName = Utils.castView(view, club.daltelio.R.id.follower_or_following_item_txt_name, "field 'mTxtName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.follow_or_unfollow_view_txt_unfollow, "field 'mTxtUnfollow' and method 'onViewClicked'");
    target.mTxtUnfollow = Utils.castView(view, R.id.follow_or_unfollow_view_txt_unfollow, "field 'mTxtUnfollow'", TextView.class);
    unfollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowerOrFollowingViewHolder target = this.target;
    // A second call to unbind fails here instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mVerifyInfo = null;
    target.mTxtFollow = null;
    target.mTxtName = null;
    target.mTxtUnfollow = null;

    followView.setOnClickListener(null);
    followView = null;
    unfollowView.setOnClickListener(null);
    unfollowView = null;
  }
}
