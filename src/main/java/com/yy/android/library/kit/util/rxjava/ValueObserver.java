/*
 * Adapts DisposableObserver to overridable doOnNext, doOnError and doOnComplete hooks. Exceptions
 * thrown by a hook are caught and printed rather than propagated. The observer disposes itself
 * after either terminal event.
 */
package com.yy.android.library.kit.util.rxjava;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.observers.DisposableObserver;

public abstract class ValueObserver<T> extends DisposableObserver<T> {

    /**
     * Stays true in this code, so every caught exception and every received error is printed.
     */
    private boolean logErrors = true;

    public void doOnComplete() throws Exception {
    }

    public void doOnError(@NonNull Throwable e) throws Exception {
    }

    public abstract void doOnNext(@Nullable T t);

    public final void onComplete() {
        // Events arriving after disposal are ignored, so a terminal hook runs at most once.
        if (!isDisposed()) {
            try {
                doOnComplete();
            } catch (Exception e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
            dispose();
        }
    }

    public final void onError(@NonNull Throwable e) {
        if (!isDisposed()) {
            if (logErrors) {
                e.printStackTrace();
            }
            try {
                doOnError(e);
            } catch (Exception e1) {
                if (logErrors) {
                    e1.printStackTrace();
                }
            }
            // After an error, subclasses also receive doOnNext(null), so doOnNext must accept null
            // as a failure signal.
            try {
                doOnNext(null);
            } catch (Exception e1) {
                if (logErrors) {
                    e1.printStackTrace();
                }
            }
            dispose();
        }
    }

    public final void onNext(@NonNull T t) {
        if (!isDisposed()) {
            try {
                doOnNext(t);
            } catch (Exception e) {
                if (logErrors) {
                    e.printStackTrace();
                }
            }
        }
    }


}
