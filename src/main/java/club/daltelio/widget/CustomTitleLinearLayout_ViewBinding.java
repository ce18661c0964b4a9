/*
 * Binds the child views of a title bar to the fields of target using Butter Knife. The constructor
 * finds each required child inside source and stores it in target, and the clickable views get
 * debounced listeners that all forward to target.onViewClicked. References to those clickable
 * views are kept here so that unbind can remove their listeners and null the target's fields.
 * unbind may run only once per binding; a second call throws.
 */
package club.daltelio.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public class CustomTitleLinearLayout_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which is how a repeated unbind is detected.
   */
  private CustomTitleLinearLayout target;

  /**
   * This field and the three below are kept only so that unbind can remove the click listeners;
   * target keeps no field for the left container at all.
   */
  private View txtTitleCenterView;

  private View lyRightView;

  private View logoView;

  private View containerLeftView;

  @UiThread
  public CustomTitleLinearLayout_ViewBinding(CustomTitleLinearLayout target, View source) {
    this.target = target;

    // If the id is missing or the view has another type, the lookup fails with an error that names
    // the quoted field, so the layout must contain every bound id.
    target.txtTitleLeft = Utils.findRequiredViewAsType(source, R.id.layout_title_txt_title_left, "field 'txtTitleLeft'", IconFontTextView.class);
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.layout_title_img_left, "field 'imgLeft'", ImageView.class);
    View view;
    // The view is looked up once and used twice, because it is bound both to a field and to the
    // click method.
    view = Utils.findRequiredView(source, R.id.layout_title_txt_title_center, "field 'txtTitleCenter' and method 'onViewClicked'");
    target.txtTitleCenter = Utils.castView(view, R.id.layout_title_txt_title_center, "field 'txtTitleCenter'", TextView.class);
    txtTitleCenterView = view;
    // The debouncing listener drops clicks that come in quick succession, so a double tap reaches
    // onViewClicked once; the clicked view is passed on so that target can tell its sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_title_ly_right, "field 'lyRight' and method 'onViewClicked'");
    target.lyRight = Utils.castView(view, R.id.layout_title_ly_right, "field 'lyRight'", FrameLayout.class);
    lyRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_title_logo, "field 'logo' and method 'onViewClicked'");
    target.logo = Utils.castView(view, R.id.layout_title_logo, "field 'logo'", ImageView.class);
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.txtTitleRight = Utils.findRequiredViewAsType(source, R.id.layout_title_right, "field 'txtTitleRight'", IconFontTextView.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.layout_title_container, "field 'mContainerLayout'", FrameLayout.class);
    // This view gets a click handler but no field on target.
    view = Utils.findRequiredView(source, R.id.layout_title_container_left, "method 'onViewClicked'");
    containerLeftView = view;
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
    CustomTitleLinearLayout target = this.target;
    // target is read and cleared first, so a second unbind fails at once instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitleLeft = null;
    target.imgLeft = null;
    target.txtTitleCenter = null;
    target.lyRight = null;
    target.logo = null;
    target.txtTitleRight = null;
    target.mContainerLayout = null;

    // The listeners are removed before the references are dropped, so the views no longer call
    // into the released target.
    txtTitleCenterView.setOnClickListener(null);
    txtTitleCenterView = null;
    lyRightView.setOnClickListener(null);
    lyRightView = null;
    logoView.setOnClickListener(null);
    logoView = null;
    containerLeftView.setOnClickListener(null);
    containerLeftView = null;
  }
}
