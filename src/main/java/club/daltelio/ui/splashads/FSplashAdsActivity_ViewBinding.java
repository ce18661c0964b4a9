/*
 * Wires the skip button and the ad image of FSplashAdsActivity to its click methods and detaches
 * them on unbind. No fields are assigned. The binding keeps only the two views so their listeners
 * can be removed later.
 */
package club.daltelio.ui.splashads;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrera.R;

public final class FSplashAdsActivity_ViewBinding implements Unbinder {
  private FSplashAdsActivity target;

  private View skipView;

  private View splashAdsImageView;

  @UiThread
  public FSplashAdsActivity_ViewBinding(final FSplashAdsActivity target, View source) {
    this.target = target;

    View view;
    // The view is looked up only to attach the click handler, and lookup throws if the layout
    // lacks this id.
    view = Utils.findRequiredView(source, R.id.skip, "method 'onClickSkipBtn'");
    skipView = view;
    // Quick repeated taps are debounced, so onClickSkipBtn is not called twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkipBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.splash_ads_image, "method 'onClickSplashAdsImage'");
    splashAdsImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSplashAdsImage();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call to unbind throws, so listeners are never cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    skipView.setOnClickListener(null);
    skipView = null;
    splashAdsImageView.setOnClickListener(null);
    splashAdsImageView = null;
  }
}
