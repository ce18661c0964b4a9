/*
 * Stores cache entries on disk through a DiskLruCache, serializing each value with the given
 * converter into value index 0 of its entry. The DiskLruCache handle lives in the companion
 * object, so the first instance opens it and later instances reuse it, ignoring their own
 * directory and size arguments. Expiry is judged from the last-modified time of the entry's file.
 * Most failures are caught, printed and turned into false or null.
 */
package club.daltelio.baselibrary.net.retrofit.cache.core

import club.daltelio.baselibrary.net.NetworkUtils
import club.daltelio.baselibrary.net.retrofit.cache.converter.IConverter
import com.jakewharton.disklrucache.DiskLruCache
import com.yy.android.lib.net.YYNet
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

internal class LruDiskCache(private var converter: IConverter, diskDir: File?, private val appVersion: Int, diskMaxSize: Long) : ICache() {

    override fun removeKey(cacheKey: String): Boolean {
        // If the disk cache never opened, every operation falls back to false or null.
        diskCache?: return false
        try {
            return diskCache!!.remove(cacheKey)
        } catch (e: IOException) {
            YYNet.instance.getConfig().getExtProxy()?.report("lru_remove",e.message)
            e.printStackTrace()
        }

        return false
    }

    override fun <T> writeEntry(cacheKey: String, `object`: T): Boolean {
        diskCache ?: return false
        try {
            var editor: DiskLruCache.Editor? = diskCache!!.edit(cacheKey)
            if (editor != null) {
                val outputStream = editor.newOutputStream(0)
                if (outputStream != null) {
                    val result = converter.write(outputStream, `object`)
                    // Commit runs even when the converter returned false, and the converter's
                    // result is what this method returns.
                    NetworkUtils.closeQuietly(outputStream)
                    editor.commit()
                    return result
                } else {
                    // Aborting releases the edit lock when no output stream was available.
                    editor.abort()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }

    override fun clearAll(): Boolean {
        diskCache ?: return false
        try {
            val cache = diskCache!!
            // delete closes the cache and removes its files, so the directory and max size are
            // taken from the old handle to reopen with the same settings.
            cache.delete()
            diskCache = null
            diskCache = DiskLruCache.open(cache.directory, appVersion, 1, cache.maxSize)
            return true
        } catch (e: IOException) {
            YYNet.instance.getConfig().getExtProxy()?.report("lru_clear",e.message)
            e.printStackTrace()
        }

        return false
    }

    override fun isExpired(cacheKey: String, expired: Long, timeUnit: TimeUnit): Boolean {
        diskCache ?: return false
        // A negative expiry such as -1 means entries never expire.
        if (expired > -1) {
            val realExpired = toMillis(expired, timeUnit)
            // DiskLruCache names the clean file for value index 0 as the key plus ".0".
            val cacheFile = File(diskCache?.directory, "$cacheKey.0")
            if (isFileExpired(cacheFile, realExpired)) {
                return true
            }
        }
        return false
    }

    private fun isFileExpired(file: File, expiredMills: Long): Boolean {
        // Example: with expiredMills 60000 and a file modified 61 s ago, 61000 > 60000, so it is
        // expired. A missing file never counts as expired.
        return file.exists() && System.currentTimeMillis() - file.lastModified() > expiredMills
    }

    private fun toMillis(duration: Long, timeUnit: TimeUnit): Long {
        when (timeUnit) {
            // Example: 2 MINUTES becomes 2 * 1000 * 60 = 120000 ms.
            TimeUnit.SECONDS -> return duration * 1000
            TimeUnit.MINUTES -> return duration * 1000 * 60
            TimeUnit.HOURS -> return duration * 1000 * 60 * 60
            TimeUnit.DAYS -> return duration * 1000 * 60 * 60 * 24
            // Sub-millisecond units divide down, so 1500 microseconds becomes 1 ms. MILLISECONDS
            // falls to the else branch unchanged.
            TimeUnit.MICROSECONDS -> return duration / 1000
            TimeUnit.NANOSECONDS -> return duration / 1000000
            else -> return duration
        }
    }

    @Throws(IOException::class)
    override fun exists(cacheKey: String): Boolean {
        diskCache ?: return false
        val snapshot = diskCache!!.get(cacheKey)
        val result = snapshot != null
        // A snapshot holds open streams, so it is closed right after the presence check.
        snapshot?.close()
        return result
    }

    @Throws(IOException::class)
    override fun <T> readEntry(type: Type, cacheKey: String): T? {
        diskCache ?: return null
        // Reading goes through an edit, which locks the entry. edit returns null while another
        // edit is in progress, and the read then yields null.
        val editor: DiskLruCache.Editor? = diskCache!!.edit(cacheKey)
        if (editor != null) {
            val source = editor.newInputStream(0)
            try {
                return if (source != null) {
                    val result = converter.read<T>(source, type)
                    editor.commit()
                    result
                } else {
                    editor.abort()
                    null
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                NetworkUtils.closeQuietly(source)
            }
        }
        return null
    }

    companion object {
        private var diskCache: DiskLruCache? = null
    }

    init {
        try {
            // If opening throws, the handle stays null and the next instance created tries again.
            if (diskCache == null) {
                diskCache = DiskLruCache.open(diskDir, appVersion, 1, diskMaxSize)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
