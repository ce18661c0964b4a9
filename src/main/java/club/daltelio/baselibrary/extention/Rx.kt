/*
 * Rx helpers for a seconds countdown and for tying an Observable to an RxLifecycle provider.
 */
package club.daltelio.baselibrary.extention

import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The first value comes at once, then one per second; count 3 emits 2, 1, 0 and completes. A count
 * below 1 never reaches 0, so the stream never stops.
 */
fun countdown(count: Int, inMainThread: Boolean = true): Observable<Int> {
    return Observable
        .interval(0, 1, TimeUnit.SECONDS, if (inMainThread) AndroidSchedulers.mainThread() else Schedulers.computation())
        .map { t: Long -> count - t.toInt() - 1 }
        .takeUntil { it == 0 }
}

fun <T:Any> Observable<T>.bindLifecycle(provider: LifecycleProvider<*>) :Observable<T> {
    return this.compose(provider.bindToLifecycle())
}

/**
 * Binds only when the provider is a LifecycleProvider; anything else leaves the stream unchanged.
 */
fun <T:Any> Observable<T>.bindLifecycleIfProvider(provider:Any): Observable<T> {
    return if(provider is LifecycleProvider<*>) {
        this.bindLifecycle(provider)
    } else {
        this
    }
}
