/*
 * Lazily created singleton that runs PoolTasks on a fixed pool of 10 threads with up to 256
 * waiting tasks; once the queue is full, DiscardPolicy drops new tasks without an error.
 * getInstance locks on a static object so only one instance is built.
 */
package lib.android.paypal.com.magnessdk.network;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor {

    private static TaskExecutor instance;

    private static final Object lock = new Object();

    private ThreadPoolExecutor executor;

    private TaskExecutor() {
        try {
            this.executor = new ThreadPoolExecutor(10, 10, 60000, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue(256), new ThreadPoolExecutor.DiscardPolicy());
        } catch (Exception e) {
        }
    }

    static TaskExecutor getInstance() {
        Object obj = lock;
        synchronized (obj) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
            return instance;
        }
    }

    void execute(PoolTask pt) {
        this.executor.execute(pt);
    }
}
