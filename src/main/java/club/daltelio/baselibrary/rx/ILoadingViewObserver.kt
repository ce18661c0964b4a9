/*
 * Default show and hide logic for an IBaseView loading state, used by LoadingViewObserver.
 * showLoading moves to the main looper when called from another thread, while hideLoading runs on
 * the calling thread. Both do nothing once the view is null or no longer alive.
 */
package club.daltelio.baselibrary.rx

import android.os.Looper
import club.daltelio.baselibrary.view.IBaseView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * lifecyclerObserver,用于自动显示/隐藏 loadingView
 */
interface ILoadingViewObserver {

    var view: IBaseView?

    fun showLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoadingView()
        } else {
            AndroidSchedulers.mainThread().scheduleDirect {
                showLoadingView()
            }
        }
    }

    fun hideLoading() {
        if (view == null || view?.isAlive() != true) {
            return
        }
        view?.hideLoadingState()
        // Dropping the reference makes any later show or hide a no-op. A view that was already
        // dead when hideLoading ran is never cleared.
        view = null
    }

    private fun showLoadingView(){
        if (view == null || view?.isAlive() != true) {
            return
        }
        view?.showLoadingState()
    }
}
