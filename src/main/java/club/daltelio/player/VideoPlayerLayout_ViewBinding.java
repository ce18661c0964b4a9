/*
 * Fills the target's view fields once, in the constructor, by looking each id up under source. The
 * one-argument constructor searches the target itself. unbind drops the reference to the target
 * and may be called only once.
 */
package club.daltelio.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.fresco.view.FrescoImageView;
import club.daltelio.widget.IconFontTextView;

/**
 * Binds the layout's @BindView fields; each lookup throws if the id is missing from video_view.
 */
public class VideoPlayerLayout_ViewBinding implements Unbinder {
  private VideoPlayerLayout target;

  @UiThread
  public VideoPlayerLayout_ViewBinding(VideoPlayerLayout target) {
    // The layout is itself the view root, so it serves as both the target and the source of the
    // lookups.
    this(target, target);
  }

  @UiThread
  public VideoPlayerLayout_ViewBinding(VideoPlayerLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class, so a view of another type under the id
    // fails here rather than at first use.
    target.mContainer = Utils.findRequiredViewAsType(source, com.ixrera.R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mVideoCover = Utils.findRequiredViewAsType(source, R.id.video_cover, "field 'mVideoCover'", FrescoImageView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mStart = Utils.findRequiredViewAsType(source, R.id.start, "field 'mStart'", ImageView.class);
    target.mVolume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'mVolume'", IconFontTextView.class);
    target.mTimer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimer'", TextView.class);
    target.mSurfaceContainer = Utils.findRequiredViewAsType(source, R.id.surface_container, "field 'mSurfaceContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VideoPlayerLayout target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
