/*
 * Links PreviewVideoView's layout field to the FrameLayout found in the view and clears it again
 * on unbind.
 */
package club.daltelio.ui.sns.publish.views;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;

public final class PreviewVideoView_ViewBinding implements Unbinder {
  private PreviewVideoView target;

  @UiThread
  public PreviewVideoView_ViewBinding(PreviewVideoView target, View source) {
    this.target = target;

    // The view is optional here, so the field is set to null instead of throwing when the id is
    // not found.
    target.layout = Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PreviewVideoView target = this.target;
    // A second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
  }
}
