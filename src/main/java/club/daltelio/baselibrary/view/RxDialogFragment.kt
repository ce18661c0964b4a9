/*
 * DialogFragment base that publishes each fragment callback, from attach to detach, as an
 * RxLifecycle FragmentEvent on a BehaviorSubject. BaseDialogFragment builds on it, so its streams
 * can be bound with bindToLifecycle or bindUntilEvent.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.annotation.CheckResult
import androidx.fragment.app.DialogFragment

import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class RxDialogFragment : DialogFragment(), LifecycleProvider<FragmentEvent> {
    // stores your last known state
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    @CheckResult
    override fun lifecycle(): Observable<FragmentEvent> {
        return this.lifecycleSubject.hide()
    }

    /**
     * for use with Observable.compose:
     *
     * @param <T> the type passing through
     * @return a transformer that completes the stream once the given lifecycle event is emitted
     */
    @CheckResult
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        // Completes the stream when the given event is emitted, whatever the latest event was.
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event)
    }

    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // Completes at the event paired with the latest one, such as CREATE_VIEW to DESTROY_VIEW,
        // START to STOP and DESTROY to DETACH.
        return RxLifecycleAndroid.bindFragment(this.lifecycleSubject)
    }

    override fun onAttach(context: Context) {
        // Every event except STOP is pushed before the superclass callback, so subscribers see it
        // before the fragment's own work for that step.
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.lifecycleSubject.onNext(FragmentEvent.CREATE)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    override fun onPause() {
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onResume() {
        this.lifecycleSubject.onNext(FragmentEvent.RESUME)
        super.onResume()
    }

    override fun onStart() {
        this.lifecycleSubject.onNext(FragmentEvent.START)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // STOP alone follows the superclass call.
        this.lifecycleSubject.onNext(FragmentEvent.STOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because CREATE_VIEW is emitted here, a stream bound in onCreateView still sees CREATE as
        // latest and ends at DESTROY. A stream bound from this point on ends at DESTROY_VIEW.
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        super.onViewCreated(view, savedInstanceState)
    }
}
