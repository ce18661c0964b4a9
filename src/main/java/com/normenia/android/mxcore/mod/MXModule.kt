/*
 * Finds module implementations by key or by class through Mod, and keeps keyed lookups in an LRU
 * cache of up to 128 entries. One lazily created instance is shared, and get and getAll are
 * synchronized on it. The async variants run the same lookups on the io scheduler and deliver
 * results on the Android main thread. preload reads class-name lists from asset JSON files on a
 * background thread and calls getAll for each class it can load.
 */
package com.normenia.android.mxcore.mod

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.collection.LruCache

import com.normenia.android.mxcore.util.AssetsStringUtils
import com.normenia.android.mxcore.util.MXCoreJSON

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * MX Module.
 *
 * 模块发现,为单例模式。
 * 提供同步的getAll()与get()方法，也提供异步的getAllAsync()与getAsync()方法
 */
class MXModule private constructor() {
    /**
     * Holds only keyed lookups from get, and getAll results never enter it. Past 128 keys, the
     * least recently used entry is dropped.
     */
    private val modulesCache: LruCache<String, Any> =
        LruCache(MAX_MODULE_SIZE)

    /**
     * Returns the cached object for key, or asks Mod and caches any non-null result. Failures are
     * printed and yield null. The cache is keyed by string alone, so clazz plays no part once the
     * key is cached.
     */
    @Synchronized
    operator fun <V> get(key: String, clazz: Class<V>): V? {
        var target: Any? = null
        try {
            target = modulesCache[key]
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (target != null) {
            return target as V
        } else {
            try {
                // Reached only on a cache miss.
                target = Mod.getModule(clazz, key)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (target != null) {
                modulesCache.put(key, target)
            }
        }
        return target as V?
    }

    /**
     * Returns Mod's list for clazz without caching it. If Mod throws, a new empty list is returned
     * instead.
     */
    @Synchronized
    fun <V> getAll(clazz: Class<V>): List<V> {
        val target: List<V>
        val mods: MutableList<V> = ArrayList()
        try {
            target = Mod.getAllModules(clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            return mods
        }

        try {
            if (target != null && target.isNotEmpty()) {
                return target
            } else {
                // This is caught just below, so an empty result is only printed as a stack trace
                // and is still returned.
                throw NullPointerException("Cannot find any ${clazz.simpleName} module implementation!!!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return target
    }


    /**
     * Emits one list and completes. Since getAll swallows its own exceptions, a missing module
     * reaches the subscriber as an empty list rather than an error.
     */
    fun <V> getAllAsync(clazz: Class<V>): Observable<List<V>> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<List<V>> ->
            emitter.onNext(getAll(clazz))
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun <V> getAsync(key: String, clazz: Class<V>): Observable<V> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<V> ->
            val mod = get(key, clazz) ?: throw NullPointerException("Cannot find any $key module implementation!!!")
            emitter.onNext(mod)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 预加载
     * 从assets的mxcore/mxmodules_preload/目录获取需要预加载的模块
     * 该目录下每个.json文件的内容为待预加载的类名JSON数组，例如
     * ["com.example.app.ExampleVideoControllerFactory"]
     */
    @Synchronized
    fun preload(context: Context) {
        // The method returns right after scheduling, so the lock is held only for that step. Each
        // getAll below takes it again on an io thread.
        Schedulers.io().scheduleDirect {
            val list: Array<String>? = try {
                // Names returned here are relative to the folder, so they are appended to the
                // folder path, which ends with a slash.
                context.applicationContext.assets.list(MXMODULES_PRELOAD_FOLDER_PATH)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                null
            }

            list?.let {
                for (path in it) {
                    // 只解析后缀为.json结尾的文件，其中.json文件的内容代表待预加载的Class列表
                    if (path.endsWith(".json")) {
                        val json = AssetsStringUtils.readStringFromAssetsSync(context, MXMODULES_PRELOAD_FOLDER_PATH + path)
                        if (!TextUtils.isEmpty(json)) {
                            Log.i("MXCore", "Preload from $path, json = $json")
                            val classNames: List<String?>? = MXCoreJSON.parseList(json, String::class.java)
                            if (classNames != null && classNames.isNotEmpty()) {
                                // 从列表中解析Class，并执行预加载
                                for (className in classNames) {
                                    if (className != null) {
                                        try {
                                            // A name that cannot be loaded throws and is printed,
                                            // and the loop continues with the next name.
                                            val clazz = Class.forName(className)
                                            Log.i("MXCore", "Class parse success, class name = ${clazz.simpleName}")
                                            // The returned list is discarded, and nothing is
                                            // stored in modulesCache here.
                                            getAll(clazz)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val MAX_MODULE_SIZE = 128

        /**
         * Created on first access under a lock, so every caller shares one cache and one monitor.
         */
        @JvmStatic
        val singleton: MXModule by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MXModule() }
        // 模块Settings
        const val MXMODULES_PRELOAD_FOLDER_PATH = "mxcore/mxmodules_preload/"
    }
}
