/*
 * Adds a presenter to BaseActivity. The presenter is created before the base onCreate, so setup
 * reached from there can already use it, and it is unsubscribed after the base onDestroy.
 */
package club.daltelio.baselibrary.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import club.daltelio.baselibrary.presenter.IPresenter;

/**
 * A BaseActivity with a presenter: created by createPresenter before any setup runs, unsubscribed
 * in onDestroy. BaseActivity runs initData before onPostInit, which runs initView.
 */
public abstract class BaseMVPActivity<P extends IPresenter> extends BaseActivity implements IBaseMVPView<P> {

    protected P presenter;

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so it is in place while the base setup runs. The activity's
        // views don't exist yet, so createPresenter must not touch them.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        initView();
    }

    public void initView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when createPresenter returned null.
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }
}
