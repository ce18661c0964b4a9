/*
 * Looks up the activity's views by id, assigns them to its fields and attaches click handlers that
 * call findFollowing and reloadData. Every lookup is required, so a missing view or one of the
 * wrong type throws during construction. The two clickable views are kept so that unbind can
 * detach their listeners after clearing every field.
 */
package club.daltelio.ui.sns.profile;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.widget.CustomTitleLinearLayout;

public class FollowerOrFollowingActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which uses a null value to detect a second call.
   */
  private FollowerOrFollowingActivity target;

  /**
   * Kept only so that unbind can remove its click listener.
   */
  private View findFollowingView;

  private View reloadView;

  @UiThread
  public FollowerOrFollowingActivity_ViewBinding(FollowerOrFollowingActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.follower_or_following_title, "field 'mTitle'", CustomTitleLinearLayout.class);
    target.mRlvList = Utils.findRequiredViewAsType(source, R.id.follower_or_following_rlv_list, "field 'mRlvList'", RefreshRecyclerView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.follower_or_following_error_load, "field 'mError'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.follower_or_following_loading, "field 'mLoading'", LinearLayout.class);
    target.mNoFollowingData = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_following_data, "field 'mNoFollowingData'", LinearLayout.class);
    target.mNoFollowerData = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_follower_data, "field 'mNoFollowerData'", LinearLayout.class);
    target.mNoFollowingName = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_following_name, "field 'mNoFollowingName'", TextView.class);
    target.mNoFollowerName = Utils.findRequiredViewAsType(source, R.id.follower_or_following_no_follower_name, "field 'mNoFollowerName'", TextView.class);
    // The plain lookup comes first because this view needs both a listener and a typed field;
    // castView then checks the Button type.
    view = Utils.findRequiredView(source, R.id.follower_or_following_find_following, "field 'mFindFollowing' and method 'findFollowing'");
    target.mFindFollowing = Utils.castView(view, R.id.follower_or_following_find_following, "field 'mFindFollowing'", Button.class);
    findFollowingView = view;
    // Butter Knife's debouncing listener keeps a rapid double tap from calling findFollowing
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findFollowing();
      }
    });
    // This id comes from com.ixrera.R, not club.daltelio.R. The layout must still contain the
    // view, or binding throws.
    view = Utils.findRequiredView(source, com.ixrera.R.id.network_error_btn_reload, "method 'reloadData'");
    // Unlike the other views, this one has no field on the activity and is held here only for
    // unbind.
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadData();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowerOrFollowingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding is marked cleared before any field is reset.
    this.target = null;

    target.mTitle = null;
    target.mRlvList = null;
    target.mError = null;
    target.mLoading = null;
    target.mNoFollowingData = null;
    target.mNoFollowerData = null;
    target.mNoFollowingName = null;
    target.mNoFollowerName = null;
    target.mFindFollowing = null;

    // The listeners are removed because each one captures target; otherwise the views would keep
    // the activity reachable after unbind.
    findFollowingView.setOnClickListener(null);
    findFollowingView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
