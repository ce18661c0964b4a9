/*
 * Event bus for the whole process, built on a PublishSubject. Subscribers get only events posted
 * after they subscribe, filtered by class.
 */
package club.daltelio.baselibrary.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {

    /**
     * toSerialized lets post be called from several threads at once.
     */
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun <T> ofType(eventClass: Class<T>): Observable<T> {
        return bus.ofType(eventClass)
    }

    fun post(event: Any) {
        bus.onNext(event)
    }

}
