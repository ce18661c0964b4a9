/*
 * Butter Knife binding for the share dialog. It assigns the grid to mRvlShare and routes
 * close-button clicks through a debouncing listener to onViewClicked, so rapid repeat taps are
 * dropped. unbind clears the field and the click listener, and a second call throws.
 */
package club.daltelio.ui.share;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public class ShareDialogUtils_ViewBinding implements Unbinder {
  private ShareDialogUtils target;

  private View closeView;

  @UiThread
  public ShareDialogUtils_ViewBinding(ShareDialogUtils target, View source) {
    this.target = target;

    View view;
    target.mRvlShare = Utils.findRequiredViewAsType(source, R.id.share_dialog_rvl_share, "field 'mRvlShare'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.share_dialog_txt_close, "method 'onViewClicked'");
    // Kept so unbind can detach the click listener later.
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDialogUtils target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvlShare = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
