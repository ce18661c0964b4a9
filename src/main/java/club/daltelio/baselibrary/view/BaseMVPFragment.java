/*
 * Adds a presenter to BaseFragment. It is created in initData, during onCreate and before any view
 * exists, and it is unsubscribed when the fragment is destroyed.
 */
package club.daltelio.baselibrary.view;

import club.daltelio.baselibrary.presenter.IPresenter;

/**
 * A BaseFragment with a presenter: created by createPresenter in initData, unsubscribed in
 * onDestroy.
 */
public abstract class BaseMVPFragment<P extends IPresenter> extends BaseFragment implements IBaseMVPView<P> {

    protected P presenter;

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void initData() {
        super.initData();
        // Set after super.initData, so the base hook can't use the presenter yet.
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }
}
