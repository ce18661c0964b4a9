/*
 * Records a push_arrive statistics event for a push id. This is done either directly or only after
 * checking the tracker database for a stored log whose extra3 column equals the push id. The check
 * runs on the tracker's single-thread scheduler. Its result is handled on the thread pool, where
 * the event is added only when no matching log was found. safeSubscribe with a VoidObserver
 * receives the stream's end and any error.
 */
package club.daltelio.push

import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.sqlite.db.SimpleSQLiteQuery
import club.daltelio.baselibrary.statistic.StatEventManager
import com.yy.android.library.kit.util.rxjava.VoidObserver
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function

object PushEventHandler {
    /**
     * The url is included only when non-empty, and the push id is always set.
     */
    private fun buildArriveEventMap(pushId: String, url: String?): ArrayMap<String, Any?> {
        return ArrayMap<String, Any?>().apply {
            put("mid", "8")
            put("et", "push_arrive")
            if (!TextUtils.isEmpty(url)) {
                put("url", url)
            }
            put("pushid", pushId)
        }
    }
    
    /**
     * A null or empty id, or a failing query, leaves logs null, so false is emitted and the event
     * gets reported. Exactly one value is emitted, then completion.
     */
    private fun queryArriveEventUploaded(pushId: String?, emitter: ObservableEmitter<Boolean>) {
        var logs: Collection<*>? = null
        try {
            if (!TextUtils.isEmpty(pushId)) {
                logs = TrackerDB.database.logDao()
                    .queryRaw(
                        SimpleSQLiteQuery(
                            "select * from logs where extra3 = ?",
                            arrayOf<Any?>(pushId)
                        )
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        emitter.onNext(logs != null && !logs.isEmpty())
        emitter.onComplete()
    }
    
    /**
     * Returns its input unchanged; reporting is a side effect of the map step.
     */
    private fun uploadArriveEventIfNeeded(pushId: String?, url: String?, uploaded: Boolean): Boolean {
        if (!uploaded) {
            reportPushArrive(pushId, url)
        }
        
        return uploaded
    }
    
    /**
     * Synchronized on the object, so concurrent reports add their events one at a time. The
     * non-null assertion follows the emptiness check, which also rejects null.
     */
    @Synchronized
    fun reportPushArrive(pushId: String?, url: String?) {
        if (!TextUtils.isEmpty(pushId)) {
            val data: ArrayMap<String, Any?> = buildArriveEventMap(pushId!!, url)
            // Only this path sets the flush entry; the map built above does not have it.
            data["flush"] = "1"
            StatEventManager.addEvent(data)
        }
    }
    
    fun reportArriveIfNotUploaded(pushId: String?, url: String?) {
        Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<Boolean> ->
            queryArriveEventUploaded(
                pushId,
                emitter
            )
        } as ObservableOnSubscribe<Boolean>)
            .subscribeOn(TrackSchedulers.singleThreadScheduler)
            .observeOn(TrackSchedulers.threadPoolScheduler)
            .map(Function<Boolean, Boolean> { uploaded: Boolean ->
                uploadArriveEventIfNeeded(
                    pushId,
                    url,
                    uploaded
                )
            } as Function<Boolean, Boolean>)
            .safeSubscribe(VoidObserver())
    }
}
