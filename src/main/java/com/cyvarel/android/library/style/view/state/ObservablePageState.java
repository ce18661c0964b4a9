/*
 * Data-binding observable whose refresh() tells its observers that all its properties changed. The
 * inner callback turns any property change on another observable into a refresh of its pageState.
 */
package com.cyvarel.android.library.style.view.state;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;

public class ObservablePageState extends BaseObservable {

  /**
   * Tells the observers of this page state that it changed.
   */
  public void refresh() {
    notifyChange();
  }

  class DependencyCallback extends Observable.OnPropertyChangedCallback {

    ObservablePageState pageState;

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
      pageState.refresh();
    }
  }
}
