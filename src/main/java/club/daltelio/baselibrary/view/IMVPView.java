/*
 * Ties a screen to its presenter type: createPresenter builds the presenter and getPresenter
 * returns it.
 */
package club.daltelio.baselibrary.view;

import club.daltelio.baselibrary.presenter.IPresenter;

public interface IMVPView<P extends IPresenter> extends IBaseView {

    P getPresenter();

    P createPresenter();
}
