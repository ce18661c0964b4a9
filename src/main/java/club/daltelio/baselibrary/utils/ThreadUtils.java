/*
 * Schedules Runnables on RxJava's io scheduler or on the Android main thread, optionally after a
 * delay. The non-delayed versions delegate to the delayed ones with a delay of 0.
 */
package club.daltelio.baselibrary.utils;

import android.os.Looper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    public static void runOnBackgroundThread(Runnable runnable) {
        runOnBackgroundThreadDelayed(runnable, 0L, TimeUnit.MILLISECONDS);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMainThreadDelayed(runnable, 0L, TimeUnit.MILLISECONDS);
    }

    public static void runOnBackgroundThreadDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
        // Always handed to the io scheduler, even with zero delay.
        Schedulers.io().scheduleDirect(runnable, delay, timeUnit);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
        // With no delay (zero or negative) and a caller already on the main thread, the runnable
        // runs inline before this method returns instead of being posted behind queued work.
        if (delay <= 0L && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, timeUnit);
    }

}
