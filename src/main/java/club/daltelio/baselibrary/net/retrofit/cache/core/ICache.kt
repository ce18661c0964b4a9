/*
 * Template for a keyed object cache: public synchronized methods hold the lookup rules and
 * delegate storage to protected abstract hooks in subclasses. Synchronizing on the instance keeps
 * check, expire and read steps from interleaving with other calls on the same cache.
 */
package club.daltelio.baselibrary.net.retrofit.cache.core

import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

abstract class ICache {
    @Synchronized
    @Throws(IOException::class)
    fun <T> get(
        type: Type, cacheKey: String,
        expired: Long, timeUnit: TimeUnit
    ): T? {
        if (!contains(cacheKey)) {
            return null
        }
        // Expiry is checked only after contains succeeds. An expired entry is deleted before null
        // is returned, so later calls see it as absent.
        if (isExpired(cacheKey, expired, timeUnit)) {
            remove(cacheKey)
            return null
        }
        return readEntry(type, cacheKey)
    }

    @Synchronized
    fun remove(cacheKey: String): Boolean {
        return removeKey(cacheKey)
    }

    @Synchronized
    fun <T> put(cacheKey: String, `object`: T): Boolean {
        // A null value removes the key first, but writeEntry still runs with that null, and its
        // result is what put returns.
        if (`object` == null) {
            remove(cacheKey)
        }
        return writeEntry(cacheKey, `object`)
    }

    @Synchronized
    fun clear(): Boolean {
        return clearAll()
    }

    @Synchronized
    @Throws(IOException::class)
    fun contains(cacheKey: String): Boolean {
        return exists(cacheKey)
    }

    protected abstract fun removeKey(cacheKey: String): Boolean

    protected abstract fun <T> writeEntry(cacheKey: String, `object`: T): Boolean

    protected abstract fun clearAll(): Boolean

    protected abstract fun isExpired(cacheKey: String, expired: Long, timeUnit: TimeUnit): Boolean

    @Throws(IOException::class)
    protected abstract fun exists(cacheKey: String): Boolean

    @Throws(IOException::class)
    protected abstract fun <T> readEntry(type: Type, cacheKey: String): T?
}
