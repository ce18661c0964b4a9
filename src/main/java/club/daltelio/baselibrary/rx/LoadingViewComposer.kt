/*
 * Wraps a stream so the view enters its loading state on subscription and leaves it on the
 * terminal event. Because subscribeOn sits below doOnSubscribe, the show call runs on the main
 * thread. An upstream subscribeOn placed nearer the source still decides where the source itself
 * subscribes.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.IBaseView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shows the loading view on subscribe and hides it when the stream terminates.
 */
class LoadingViewComposer<T>(private val baseView: IBaseView) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.doOnSubscribe {
            baseView.showLoadingState()
        }
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    baseView.hideLoadingState()
                }
    }
}
