package com.yy.android.library.kit.util.rxjava;

/**
 * Subscribes for the side effects only: values are ignored and errors are printed by ValueObserver.
 */
public class VoidObserver extends ValueObserver<Object> {
    @Override
    public void doOnNext(Object o) {
    }
}
