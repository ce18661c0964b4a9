/*
 * Builds a cached request. The Builder collects the cache mode, key, lifetime, response type,
 * source observable and disk directory, and build() turns them into an Observable<Reply<T>>. The
 * wrapper copies those settings and opens an RxCache on the given directory with the same
 * lifetime. It then hands everything to a strategy chosen by the cache mode, which decides how the
 * cache and the source are combined. The wrapper is created and executed inside build(), so
 * callers only ever see the returned Observable.
 */
package club.daltelio.baselibrary.net.retrofit

import android.content.Context
import club.daltelio.baselibrary.net.retrofit.cache.RxCache
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.baselibrary.net.retrofit.cache.strategy.IStrategy
import club.daltelio.baselibrary.net.retrofit.cache.strategy.StrategyManager
import io.reactivex.Observable
import java.io.File
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import okio.ByteString

class RetrofitWrapper<T>(builder: Builder<T>) {
    private val cacheMode: CacheMode
    private val cacheKey: String
    private val source: Observable<T>?
    private val rxCache: RxCache
    private val cacheTime: Long
    private val timeUnit: TimeUnit
    private val type: Type

    init {
        cacheMode = builder.cacheMode
        cacheKey = builder.cacheKey
        source = builder.source
        cacheTime = builder.cacheTime
        timeUnit = builder.timeUnit
        // getType() dereferences with !!, so a wrapper may only be constructed once a type is set;
        // build() checks this before constructing one.
        type = builder.getType()

        rxCache = RxCache.Builder()
                .setTtl(cacheTime)
                .setTimeUnit(timeUnit)
                .setCacheDir(builder.diskDir)
                .setContext(builder.context)
                .build()
    }

    private fun execute(): Observable<Reply<T>> {
        // Looks up the strategy registered for cacheMode and creates it with newInstance() on
        // every execute; a mode with no registered entry throws a NullPointerException at the !!.
        val strategy: IStrategy = StrategyManager.getInstance().strategies[cacheMode]!!.newInstance()
        // the cache entry is stored under the MD5 of the key
        val keyHash = ByteString.of(ByteBuffer.wrap(cacheKey.toByteArray())).md5().hex()
        // The key is encoded as UTF-8 and then hashed, so keyHash is always 32 hex characters,
        // whatever the length of the key.
        return strategy.load(rxCache, keyHash, cacheTime, timeUnit, source, type)
    }

    class Builder<T> {
        var cacheMode: CacheMode
            private set
        var cacheKey: String
            private set
        var cacheTime: Long
            private set
        var timeUnit: TimeUnit
            private set
        var source: Observable<T>? = null
            private set
        private var type: Type? = null
        var context: Context? = null
            private set
        var diskDir: File? = null
            private set

        /**
         * Defaults are no caching, an empty key and a cacheTime of -1 in seconds; type, context
         * and diskDir stay null until they are set.
         */
        init {
            cacheMode = CacheMode.NO_CACHE
            cacheKey = ""
            cacheTime = -1
            timeUnit = TimeUnit.SECONDS
        }

        fun setCacheMode(cacheMode: CacheMode): RetrofitWrapper.Builder<T> {
            this.cacheMode = cacheMode
            return this
        }

        fun setCacheKey(cacheKey: String): RetrofitWrapper.Builder<T> {
            this.cacheKey = cacheKey
            return this
        }

        fun setSource(source: Observable<T>?): RetrofitWrapper.Builder<T> {
            this.source = source
            return this
        }

        fun setType(type: Type): RetrofitWrapper.Builder<T> {
            this.type = type
            return this
        }

        fun setContext(context: Context): RetrofitWrapper.Builder<T> {
            this.context = context
            return this
        }

        fun setDiskDir(diskDir: File): RetrofitWrapper.Builder<T> {
            this.diskDir = diskDir
            return this
        }

        fun getType(): Type {
            return type!!
        }

        fun build(): Observable<Reply<T>> {
            if (type == null) {
                throw IllegalStateException("type must not be null")
            }
            return RetrofitWrapper<T>(this).execute()
        }
    }
}
