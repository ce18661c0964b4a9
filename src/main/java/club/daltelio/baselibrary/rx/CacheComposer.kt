/*
 * Runs each response through a when on its code and stores fresh ones in the top-level cache map.
 * That map is shared by every CacheComposer instance, so equal keys from different requests
 * overwrite each other. A 304 response is swapped for whatever was last stored under the same key.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Caches successful responses under [cacheKey] and replays the cached one on 304.
 */
class CacheComposer<T>(private val cacheKey: String) : ObservableTransformer<BaseResponse<T>, BaseResponse<T>> {

    override fun apply(upstream: Observable<BaseResponse<T>>): ObservableSource<BaseResponse<T>> {
        return upstream.flatMap {
            return@flatMap when (it.code) {
                // Codes 200 and 0 both count as fresh and replace any earlier entry for cacheKey.
                200, 0 -> {
                    cache[cacheKey] = it
                    Observable.just(it)
                }
                304 -> {
                    // The cast does not check the generic type, so the 304 response itself passes
                    // through only when nothing is stored under cacheKey.
                    Observable.just(cache[cacheKey] as? BaseResponse<T> ?: it)
                }
                else -> {
                    Observable.just(it)
                }
            }
        }
    }
}
