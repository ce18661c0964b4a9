/*
 * ButterKnife binding for ViewPhotosActivity. The constructor looks up the view pager, indicator
 * and title layout in the given root view and assigns them to the activity's fields, and a missing
 * or mistyped view throws. unbind clears these fields.
 */
package club.daltelio.ui.viewphotos;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.widget.CustomTitleLinearLayout;

import com.ixrera.R;

import me.relex.circleindicator.CircleIndicator;

public final class ViewPhotosActivity_ViewBinding implements Unbinder {
  private ViewPhotosActivity target;

  @UiThread
  public ViewPhotosActivity_ViewBinding(ViewPhotosActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", MultiTouchViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, club.daltelio.R.id.indicator, "field 'mIndicator'", CircleIndicator.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", CustomTitleLinearLayout.class);
  }

  @Override
  public void unbind() {
    ViewPhotosActivity target = this.target;
    // A second unbind fails here, because the first one nulled the target reference before
    // clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mIndicator = null;
    target.mTitleLayout = null;
  }
}
