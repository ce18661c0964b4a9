/*
 * Holds the process-wide response cache, a plain HashMap, and a shortcut that applies
 * CacheComposer to a response stream.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.Observable
import java.util.HashMap

val cache = HashMap<String,BaseResponse<*>>()

fun <T> Observable<BaseResponse<T>>.composeWithCache(cacheKey: String): Observable<BaseResponse<T>> {
    return compose(CacheComposer(cacheKey))
}
