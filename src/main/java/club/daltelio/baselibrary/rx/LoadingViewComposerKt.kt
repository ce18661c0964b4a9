/*
 * Extension that applies LoadingViewComposer with the given view.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.view.IBaseView
import io.reactivex.Observable

fun <T> Observable<T>.composeWithLoading(baseView: IBaseView) : Observable<T>{
    return compose(LoadingViewComposer<T>(baseView))
}
