/*
 * Presenter contract, parameterized by view type, with a single unsubscribe method.
 */
package club.daltelio.baselibrary.presenter;

import club.daltelio.baselibrary.view.IMVPView;

public interface IPresenter<V extends IMVPView> {
  void unsubscribe();
}
