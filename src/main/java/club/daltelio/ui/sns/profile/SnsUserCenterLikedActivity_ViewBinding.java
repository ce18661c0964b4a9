/*
 * Looks up the activity's views in a layout root, assigns them to its fields, and attaches two
 * debounced click handlers, one for the display-mode toggle and one for the reload button. unbind
 * clears those fields and detaches the handlers. It may be called only once per binding.
 */
package club.daltelio.ui.sns.profile;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.RefreshRecyclerView;
import club.daltelio.widget.CustomTitleLinearLayout;
import club.daltelio.widget.IconFontTextView;

public class SnsUserCenterLikedActivity_ViewBinding implements Unbinder {
  private SnsUserCenterLikedActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the activity's
   * fields are cleared.
   */
  private View reloadView;

  private View txtChangeView;

  @UiThread
  public SnsUserCenterLikedActivity_ViewBinding(final SnsUserCenterLikedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has a
    // different type, and the quoted description names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_title, "field 'mTitle'", CustomTitleLinearLayout.class);
    target.mRlvList = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_rlv_list, "field 'mRlvList'", RefreshRecyclerView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_error_load, "field 'mError'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_loading, "field 'mLoading'", LinearLayout.class);
    target.mLikedList = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_list, "field 'mLikedList'", LinearLayout.class);
    target.mLikedEmpty = Utils.findRequiredViewAsType(source, R.id.sns_user_center_liked_empty, "field 'mLikedEmpty'", LinearLayout.class);
    target.mLoginBtn = Utils.findRequiredView(source, R.id.sns_btn, "field 'mLoginBtn'");
    // A single lookup serves both the mTxtChange field and the changeShowType click handler.
    view = Utils.findRequiredView(source, R.id.sns_user_center_list_txt_change, "field 'mTxtChange' and method 'changeShowType'");
    target.mTxtChange = Utils.castView(view, R.id.sns_user_center_list_txt_change, "field 'mTxtChange'", IconFontTextView.class);
    txtChangeView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not toggle the display
    // mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeShowType();
      }
    });
    // The reload button's id comes from a different R class, and only its click handler is bound,
    // with no field.
    view = Utils.findRequiredView(source, com.ixrera.R.id.network_error_btn_reload, "method 'reloadingDada'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadingDada();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SnsUserCenterLikedActivity target = this.target;
    // A second call to unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRlvList = null;
    target.mError = null;
    target.mLoading = null;
    target.mLikedList = null;
    target.mLikedEmpty = null;
    target.mLoginBtn = null;
    target.mTxtChange = null;

    // Detaching the listeners stops the retained views from calling back into the activity after
    // it has been unbound.
    txtChangeView.setOnClickListener(null);
    txtChangeView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
