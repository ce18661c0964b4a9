/*
 * Hands out the two RxJava schedulers the code switches between: the shared I/O pool for blocking
 * work and the Android main thread for UI work.
 */
package com.yy.android.library.kit.util.rxjava;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MXSchedulers {
    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
