/*
 * Lazily creates one RxJava Scheduler backed by a fixed pool of ten threads and shares it across
 * callers.
 */
package com.yy.android.library.kit.util.rxjava;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class FixedSchedulers {

    private static volatile Scheduler scheduler;

    private FixedSchedulers() {

    }

    public static Scheduler getScheduler() {
        // Double-checked locking: the volatile field lets readers skip the lock once set, and the
        // inner test stops two threads building two pools.
        if (scheduler == null) {
            synchronized (FixedSchedulers.class) {
                if (scheduler == null) {
                    scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
                }
            }
        }
        return scheduler;

    }


}
