/*
 * Keeps the process-wide one id in memory, loads it from preferences on init, and refreshes it
 * from the server through OneIdService, guarded by a cooldown and an in-flight flag. init() must
 * run first: it seeds oneId from the cached "_one_id" value or the channel, then starts a
 * non-forced refresh. When a refresh returns a new non-empty id, every registered
 * OneIdChangeListener is told, and then the id is stored in memory and in preferences.
 * lastRefreshTime, cooldownMillis and refreshing together decide whether refreshOneId2 sends a
 * request.
 */
package com.yy.android.yytracker.business

import android.text.TextUtils
import android.util.Log
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import com.blankj.utilcode.util.AppUtils
import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.YYTrackerPref
import com.yy.android.yytracker.io.TrackSchedulers
import java.util.concurrent.atomic.AtomicBoolean

object ONEID {
    /**
     * Read by getOneId and replaced only by init or by a refresh that returns a non-empty id.
     */
    private var oneId = ""
    /**
     * 上次刷新时间
     */
    private var lastRefreshTime: Long = 0
    /**
     * 刷新oneid的间隔，默认3分钟
     * 业务方可通过setCooldownMillis修改
     */
    private var cooldownMillis: Long = 3 * 60 * 1000

    /**
     * Locks the same ONEID monitor as init, so a read waits for a running init to finish.
     */
    @Synchronized
    @JvmStatic
    fun getOneId() = oneId

    /**
     * 将oneid更新到缓存
     */
    private fun saveOneId(oneId: String?) {
        // Null or empty ids are not written, so a blank server reply never erases the cached
        // value.
        if (!TextUtils.isEmpty(oneId)) {
            YYTrackerPref.instance.putString2("_one_id", oneId!!)
        }
    }

    /**
     * 设置刷新 oneid 的最小间隔，单位毫秒
     * 默认为3分钟
     * 如果业务方认为此值不合适，可自行调用修改
     * 最小 5 秒
     */
    fun setCooldownMillis(cdMs: Long) {
        // Values under 5000 are ignored and the previous cooldown stays. For example, 4000 leaves
        // 180000 in place.
        if (cdMs >= 5000) {
            cooldownMillis = cdMs
        }
    }

    /**
     * 刷新oneid，正在刷新或处于冷却期内时跳过，force 为 true 时忽略冷却期
     */
    fun refreshOneId2(force: Boolean = false) {
        if (AppUtils.isAppDebug()) {
            Log.i(TAG, "refreshOneId, force = $force")
        }
        // This parses as (!force && inCooldown) || refreshing, so force skips only the cooldown
        // and never skips an in-flight request. For example, with the last refresh at 100000 ms
        // and now at 200000 ms, the gap is 100000, which is at most 180000, so a non-forced call
        // returns here.
        if (!force && System.currentTimeMillis() - lastRefreshTime <= cooldownMillis || refreshing.get()) {
            if (AppUtils.isAppDebug()) {
                if (refreshing.get()) {
                    Log.e(TAG, "refreshing, no need operate")
                }
                if (System.currentTimeMillis() - lastRefreshTime <= cooldownMillis) {
                    Log.e(TAG, "not force, in cooldown")
                }
            }
            return
        }
        // The flag is set before the request, so overlapping calls return at the check above until
        // doOnNext clears it.
        refreshing.set(true)
        val channel = YYTracker.instance.config().extProxy?.getChannel()
        // A missing body or model maps to an empty string, which doOnNext treats as no new id.
        BaseRetrofit.getRetrofit().create(OneIdService::class.java).refreshOneId(channel)
                .subscribeOn(TrackSchedulers.threadPoolScheduler)
                .map { it.body?.model ?: "" }
                .observeOn(TrackSchedulers.threadPoolScheduler)
                .safeSubscribe(object : ValueObserver<String>() {
                    override fun doOnError(e: Throwable) {
                        if (AppUtils.isAppDebug()) {
                            Log.e(TAG, "refreshOneId failed", e)
                        }
                    }

                    override fun doOnNext(oneId: String?) {
                        if (!TextUtils.isEmpty(oneId)) {
                            if (AppUtils.isAppDebug()) {
                                Log.i(TAG, "refreshOneId success, oneid = $oneId")
                            }
                            // oneid变化
                            if (!TextUtils.equals(ONEID.oneId, oneId)) {
                                if (AppUtils.isAppDebug()) {
                                    Log.w(TAG, "oneid changed, frome ${ONEID.oneId} to $oneId")
                                }
                                // Listeners run before the field is updated, so getOneId() inside
                                // onChange still returns the previous id. An exception from one
                                // listener is swallowed and the remaining listeners still run.
                                for (listener in listeners) {
                                    try {
                                        listener.onChange(oneId!!)
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            // The ONEID prefix is needed because the parameter shadows the field.
                            ONEID.oneId = oneId!!
                            saveOneId(oneId)
                        }
                        // This is reached after every response, including an empty id, so the
                        // cooldown restarts and the in-flight flag no longer blocks later calls.
                        lastRefreshTime = System.currentTimeMillis()
                        refreshing.set(false)
                    }

                })
    }

    private val refreshing = AtomicBoolean(false)

    private val listeners = ArrayList<OneIdChangeListener>()

    /**
     * Removing first keeps each listener, matched by equals, registered at most once.
     */
    fun addListener(l: OneIdChangeListener) {
        removeListener(l)
        try {
            listeners.add(l)
        } catch (e: Exception) {
        }
    }

    fun removeListener(l: OneIdChangeListener) {
        try {
            listeners.remove(l)
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun init() {
        oneId = YYTrackerPref.instance.getString("_one_id")
        if (TextUtils.isEmpty(oneId)) {
            // 优先取缓存中的oneid，如果没有就取渠道号作为默认值
            // 这里就是没有获取到的保底逻辑
            oneId = YYTracker.instance.config().extProxy?.getChannel()?:""
        }
        if (AppUtils.isAppDebug()) {
            Log.i(TAG, "init oneid success， oneid = $oneId")
        }
        // The call is not forced. Right after process start lastRefreshTime is 0, so the cooldown
        // check passes, but a repeat init within the cooldown sends no request.
        refreshOneId2()
    }

    private const val TAG = "oneid"
}
