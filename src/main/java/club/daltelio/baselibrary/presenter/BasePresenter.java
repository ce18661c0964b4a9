/*
 * Base presenter that holds its view and starts the view's performance recorder at most once;
 * unsubscribe does nothing unless overridden.
 */
package club.daltelio.baselibrary.presenter;

import androidx.annotation.NonNull;

import club.daltelio.baselibrary.view.IMVPView;

public abstract class BasePresenter<V extends IMVPView> implements IPresenter<V> {
  protected V view;
  private boolean started;

  public BasePresenter(@NonNull V view) {
    this.view = view;
  }

  protected void startOnce() {
    if (!started) {
      view.getPerformanceRecorder().start();
      started = true;
    }
  }

  @Override
  public void unsubscribe() {

  }
}
