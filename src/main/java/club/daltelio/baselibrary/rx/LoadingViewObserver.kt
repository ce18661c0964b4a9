/*
 * NetObserver that shows loading in onStart and hides it in onFinish, after each response or
 * error.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.IBaseView

abstract class LoadingViewObserver<T>(override var view: IBaseView?) : NetObserver<T>(), ILoadingViewObserver {

    override fun onStart() {
        showLoading()
    }

    override fun onFinish() {
        hideLoading()
    }

}
