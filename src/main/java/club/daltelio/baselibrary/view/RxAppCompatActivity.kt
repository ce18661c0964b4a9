/*
 * Activity base that republishes its lifecycle callbacks as RxLifecycle events on a
 * BehaviorSubject and logs each one under the lifecycle tag. Streams composed with bindToLifecycle
 * or bindUntilEvent complete when the matching event reaches that subject.
 */
package club.daltelio.baselibrary.view

import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.annotation.CheckResult
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class RxAppCompatActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent> {

    // stores your last known state
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    @CheckResult
    override fun lifecycle():Observable<ActivityEvent> {
        // hide stops callers from casting back to the subject and pushing events. Because it is a
        // BehaviorSubject, a new subscriber first receives the latest event.
        return this.lifecycleSubject.hide()
    }

    /**
     * for use with Observable.compose:
     *
     * @param <T> the type passing through
     * @return a transformer that completes the stream once the given lifecycle event is emitted
     */
    @CheckResult
    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event)
    }

    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // Ends the stream at the event opposite to the latest one. For example, a stream bound
        // while RESUME is latest completes at PAUSE, and one bound after CREATE completes at
        // DESTROY.
        return RxLifecycleAndroid.bindActivity(this.lifecycleSubject)
    }

    @CallSuper
    override fun onCreate(state: Bundle?) {
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onCreate")
        // CREATE and DESTROY are emitted before the superclass call, while START, RESUME, PAUSE
        // and STOP are emitted after it.
        this.lifecycleSubject.onNext(ActivityEvent.CREATE)
        super.onCreate(state)
    }

    @CallSuper
    override fun onDestroy() {
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onDestroy")
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onPause")
        // Emitted after super.onPause, so streams bound until PAUSE are still live during the
        // superclass pause work.
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE)

    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onResume")
        this.lifecycleSubject.onNext(ActivityEvent.RESUME)

    }

    @CallSuper
    protected override fun onStart() {
        super.onStart()
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onStart")
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        LogUtils.dTag("lifecycle", javaClass.simpleName + " onStop")
        this.lifecycleSubject.onNext(ActivityEvent.STOP)

    }
}
