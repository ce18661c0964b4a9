/*
 * Test helpers that drive Robolectric's paused main looper inside a wall-clock polling loop, so
 * that results posted by background threads get run and can be seen. Each helper idles the looper,
 * checks for what it waits on, then sleeps 20 ms so other threads can make progress. awaitStarted
 * and await give up at a deadline, and settle runs for a fixed time. moveClock advances the
 * looper's own clock instead of waiting in real time.
 */
package club.daltelio.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Lets the main looper run until what the app does in the background has landed. Shared by the start tests. */
public final class AppLooper {

    /** Runs the main looper until an activity of the given class is started; null after 10 s. */
    public static Intent awaitStarted(Class<? extends Activity> cls) throws InterruptedException {
        return awaitStarted(cls, 10_000);
    }

    /**
     * On each pass this drains every started-activity intent queued so far. Intents for other
     * classes are consumed and dropped, so a later call will not see them. With millis 10_000
     * there are at most about 10_000 / 20 = 500 passes, and fewer when idling takes time.
     */
    public static Intent awaitStarted(Class<? extends Activity> cls, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper for the given time, letting background work land. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle after the deadline, so work posted during the final sleep still runs
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock by the given time in 100 ms steps, so delayed work comes due, pausing at each step for background answers. */
    public static void moveClock(long millis) throws InterruptedException {
        // Rounds up to whole 100 ms steps: millis 250 makes three steps, 300 ms in all, and zero
        // or a negative value moves nothing.
        for (long moved = 0; moved < millis; moved += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after idling, so even a condition that is already true
            // runs pending main-thread work first.
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
