/*
 * Adds a presenter to the base dialog: initData stores the result of createPresenter before
 * initView and initListeners run, and onDestroy unsubscribes it.
 */
package club.daltelio.baselibrary.view

import club.daltelio.baselibrary.presenter.IPresenter

abstract class BaseMVPDialogFragment<P : IPresenter<*>> : BaseDialogFragment(), IMVPView<P> {

    private lateinit var presenter: P

    fun getRequirePresenter(): P = presenter

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun getPresenter(): P {
        return getRequirePresenter()
    }

    override fun initData() {
        super.initData()
        this.setPresenter(createPresenter())
    }


    override fun onDestroy() {
        super.onDestroy()
        // Skipped when the dialog is destroyed before initData ran.
        if (this::presenter.isInitialized) {
            getPresenter().unsubscribe()
        }
    }


}
