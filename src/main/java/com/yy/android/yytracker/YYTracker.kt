/*
 * Process-wide singleton that holds the tracker configuration and lazily creates the producer,
 * consumer, driver and a shared 800-entry string cache. init must run first. It stores the config
 * and registers the "v1" and "v2" modules. It replaces the activity lifecycle callback, clamps
 * retry count and upload interval, then starts ONEID and keeps EmarsysManager's one-id in step
 * through a change listener. Before init, config() returns a fresh default on each call and both
 * setters do nothing.
 */
package com.yy.android.yytracker

import android.app.Application

import androidx.collection.LruCache

import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.third.emarsys.EmarsysManager
import club.daltelio.baselibrary.yytacker.YYTacker

import com.yy.android.library.kit.util.applifecycle.AppContext
import com.yy.android.yytracker.business.ONEID
import com.yy.android.yytracker.business.OneIdChangeListener
import com.yy.android.yytracker.io.ITrackerConsumer
import com.yy.android.yytracker.io.ITrackerDriver
import com.yy.android.yytracker.io.ITrackerProducer
import com.yy.android.yytracker.io.consume.TrackerConsumer
import com.yy.android.yytracker.io.driver.TrackerDriver
import com.yy.android.yytracker.io.produce.TrackerProducer
import com.yy.android.yytracker.module.YYTrackModule

import java.util.concurrent.ConcurrentHashMap

class YYTracker private constructor() {

    private var producer: ITrackerProducer? = null
    private var config: YYTrackerConfig? = null
    private var consumer: ITrackerConsumer? = null
    private var driver: ITrackerDriver? = null
    private var acLifecycle: YYTrackerAcLifecycle? = null
    private val moduleMap = ConcurrentHashMap<String, YYTrackModule>()
    private val cache = LruCache<String, String>(800)
    var appId: String = ""
        private set

    /**
     * Synchronized, so concurrent first calls build just one producer.
     */
    @Synchronized
    fun getProducer(): ITrackerProducer {
        if (producer == null) {
            producer = TrackerProducer()
        }
        return producer!!
    }

    /**
     * A later registration under the same name replaces the earlier module.
     */
    fun registerModule(moduleName: String, module: YYTrackModule) {
        try {
            moduleMap.remove(moduleName)
        } catch (e: Exception) {
        }
        moduleMap[moduleName] = module
    }

    fun setOneIdCacheTime(time: Long) {
        ONEID.setCooldownMillis(time)
    }

    /**
     * Clamps the interval to 3000–15000 ms; for example, 1000 becomes 3000 and 20000 becomes
     * 15000. It has no effect while config is null.
     */
    fun setUploadIntervalMillis(uploadInterval: Long) {
        config?.apply {
            this.uploadIntervalMillis = uploadInterval.takeIf { uploadInterval >=3000 } ?: 3_000
            this.uploadIntervalMillis = this.uploadIntervalMillis.takeIf { uploadIntervalMillis <=15_000 } ?: 15_000
        }
    }

    fun getModule(name: String): YYTrackModule? {
        return moduleMap[name]
    }

    /**
     * Clamps the count to 3–10, so the config default of 2 is raised to 3 when init applies it.
     */
    fun setRetryCount(retryCount: Int) {
        config?.apply {
            this.retryCount = retryCount.takeIf { retryCount >= 3 } ?: 3
            this.retryCount = this.retryCount.takeIf { this.retryCount <= 10 } ?: 10
        }
    }

    /**
     * Before init this builds a new default object on every call, so changes made to the returned
     * object are not kept.
     */
    fun config(): YYTrackerConfig {
        if (config == null) {
            return YYTrackerConfig()
        }
        return config!!
    }

    fun init(app: Application, config: YYTrackerConfig) {
        appId = config.appId
        registerModule("v1", StatEventManager)
        registerModule("v2", YYTacker)
        // Unregisters the callback from an earlier init, so repeated init calls leave only one
        // callback registered.
        if (acLifecycle != null) {
            AppContext.getActivitiesLifecycle().unregisterCallback(acLifecycle!!)
        }
        acLifecycle = YYTrackerAcLifecycle(app)
        AppContext.getActivitiesLifecycle().registerCallback(acLifecycle)
        // The config must be assigned before the two setters below, because they only act on a
        // non-null config.
        this.config = config
        setRetryCount(config.retryCount)
        setUploadIntervalMillis(config.uploadIntervalMillis)
        ONEID.init()
        EmarsysManager.setup(app)
        EmarsysManager.setOneId(ONEID.getOneId())
        ONEID.addListener(object : OneIdChangeListener{
            override fun onChange(oneId: String) {
                EmarsysManager.setOneId(oneId)
            }
        })
    }


    fun getLogger() = config().logger

    @Synchronized
    fun getConsumer(): ITrackerConsumer {
        if (consumer == null) {
            consumer = TrackerConsumer()
        }
        return consumer!!
    }

    @Synchronized
    fun getCache(): LruCache<String, String> {
        return cache
    }


    fun getDriver(): ITrackerDriver {
        if (driver == null) {
            driver = TrackerDriver()
        }
        return driver!!
    }

    companion object {
        @JvmStatic
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            YYTracker()
        }
    }

}
