/*
 * Presenter for the crop screen; it adds nothing to BasePresenter.
 */
package club.daltelio.ui.sns.avatar

import club.daltelio.baselibrary.presenter.BasePresenter

class CropImagePresenter (view: CropImageContract.View):
    BasePresenter<CropImageContract.View>(view), CropImageContract.Presenter{
}
