package club.daltelio.baselibrary.view;

import club.daltelio.baselibrary.presenter.IPresenter;

/**
 * The view side of every screen contract.
 */
public interface IBaseMVPView<P extends IPresenter> extends IMVPView<P> {
}
