/*
 * Exposes a disk LRU cache as RxJava Observables. Each operation wraps one synchronous cache call
 * in a SimpleSubscribe, so the work runs again on every subscription and on the subscribing
 * thread. The Builder supplies the directory, size limit and app version, and creates the
 * directory if it is missing. The constructor opens an LruDiskCache with a Gson converter. If
 * opening fails, the exception is swallowed and cache stays null, so every operation then
 * completes without emitting a value.
 */
package club.daltelio.baselibrary.net.retrofit.cache

import android.content.Context
import club.daltelio.baselibrary.net.retrofit.cache.converter.GsonConverter
import club.daltelio.baselibrary.net.retrofit.cache.converter.IConverter
import club.daltelio.baselibrary.net.retrofit.cache.core.ICache
import club.daltelio.baselibrary.net.retrofit.cache.core.LruDiskCache
import com.yy.android.lib.net.YYNet
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class RxCache(builder: Builder) {
    private var cache: ICache? = null
    private val converter: IConverter = GsonConverter
    private val maxSize: Long = builder.maxSize
    private val appVersion: Int = builder.appVersion
    private val cacheDir: File? = builder.cacheDir

    init {
        try {
            cache = LruDiskCache(converter, cacheDir, appVersion, maxSize)
        } catch (e: Exception) {
        }
    }

    /**
     * 存储缓存
     * @param cacheKey 缓存key
     * @param source   源数据
     * @return Observable<Boolean> true 存储成功,false 存储失败
     */
    fun <T> put(cacheKey: String, source: T?): Observable<Boolean> {
        return Observable.create(object : RxCache.SimpleSubscribe<Boolean>() {
            override fun compute(): Boolean? {
                // A null source is passed through as is. A null result, including the case where
                // cache is null, makes the stream complete empty rather than emit false.
                return cache?.put(cacheKey, source)

            }
        })
    }

    /**
     * Get the cache based on CacheKey
     * @param type     Object type
     * @param cacheKey cacheKey
     */
    operator fun <T> get(type: Type, cacheKey: String, cacheTime: Long, timeUnit: TimeUnit): Observable<T> {
        // Declared as an operator, so it can be called as rxCache[type, key, time, unit]. A null
        // from the cache ends in onComplete with no item.
        return Observable.create(object : RxCache.SimpleSubscribe<T>() {
            @Throws(IOException::class)
            override fun compute(): T? {
                return cache?.get<T>(type, cacheKey, cacheTime, timeUnit)
            }
        })
    }

    fun clear(): Observable<Boolean> {
        return Observable.create(object : RxCache.SimpleSubscribe<Boolean>() {
            override fun compute(): Boolean? {
                return cache?.clear()
            }
        })
    }

    fun remove(cacheKey: String): Observable<Boolean> {
        return Observable.create(object : RxCache.SimpleSubscribe<Boolean>() {
            override fun compute(): Boolean? {
                return cache?.remove(cacheKey)
            }
        })
    }

    /**
     * Emits at most one item: a non-null result goes to onNext and is followed by onComplete. Each
     * emit is skipped once the subscriber has disposed.
     */
    abstract class SimpleSubscribe<T> : ObservableOnSubscribe<T> {
        override fun subscribe(emitter: ObservableEmitter<T>) {
            try {
                val result = compute()
                if (!emitter.isDisposed && result != null) {
                    emitter.onNext(result)
                }
            } catch (e: Throwable) {
                // Any throwable is reported through the configured external proxy if one is set,
                // printed, and sent to onError; the return keeps onComplete from following
                // onError.
                YYNet.instance.getConfig().getExtProxy()?.report("rxc_sub", e.message)
                e.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
                return
            }

            if (!emitter.isDisposed) {
                emitter.onComplete()
            }

        }

        @Throws(Throwable::class)
        abstract fun compute(): T?
    }

    class Builder {
        var cacheDir: File? = null
            private set
        var timeUnit: TimeUnit
            private set
        var ttl: Long
            private set
        /**
         * 1024 * 1024 * 5 = 5,242,880 bytes, the size limit handed to LruDiskCache.
         */
        var maxSize = 1024 * 1024 * 5L
            private set
        var appVersion = 1
            private set
        var context: Context? = null
            private set

        init {
            ttl = -1
            timeUnit = TimeUnit.SECONDS
        }

        fun setCacheDir(cacheDir: File?): Builder {
            this.cacheDir = cacheDir
            return this
        }

        fun setTimeUnit(timeUnit: TimeUnit): Builder {
            this.timeUnit = timeUnit
            return this
        }

        fun build(): RxCache {
            // Creates cacheDir and any missing parents when it does not exist; a null cacheDir is
            // passed on unchanged.
            if (cacheDir != null) {
                if (!cacheDir!!.exists()) {
                    cacheDir!!.mkdirs()
                }
            }
            return RxCache(this)
        }

        fun setTtl(ttl: Long): Builder {
            this.ttl = ttl
            return this
        }

        fun setContext(context: Context?): Builder {
            this.context = context
            return this
        }
    }
}
