/*
 * Runnable base whose enqueue submits the task to the shared TaskExecutor pool.
 */
package lib.android.paypal.com.magnessdk.network;

public abstract class PoolTask implements Runnable {

    public void enqueue() {
        TaskExecutor.getInstance().execute(this);
    }

}
