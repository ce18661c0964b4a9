// Stand-in for rxlifecycle-kotlin 2.2.2 (com.trello.rxlifecycle2:rxlifecycle-kotlin; not served): the
// Kotlin extensions over the served rxlifecycle core, binding a stream to a LifecycleProvider.
package com.trello.rxlifecycle2.kotlin

import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable

/** Completes the stream at the provider's matching end event (e.g. DESTROY for CREATE). */
fun <T, E> Observable<T>.bindToLifecycle(provider: LifecycleProvider<E>): Observable<T> =
    this.compose<T>(provider.bindToLifecycle<T>())

/** Completes the stream when the provider reaches the given event. */
fun <T, E> Observable<T>.bindUntilEvent(provider: LifecycleProvider<E>, event: E): Observable<T> =
    this.compose<T>(provider.bindUntilEvent(event))
