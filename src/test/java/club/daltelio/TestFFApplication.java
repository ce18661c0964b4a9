/*
 * Extends FFApplication so the real start-up runs against the test environment. attachBaseContext,
 * which runs before the app's onCreate, clears what the previous test's start left in statics,
 * points the host settings at the stub server and registers a lifecycle callback that tracks every
 * activity. The TestLifecycleApplication hook afterTest then takes each activity still open
 * through the remaining lifecycle steps, using the started and resumed flags that callback kept.
 */
package club.daltelio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.ui.splash.SplashActivityKt;
import club.daltelio.widget.SplashDialog;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.PreferenceUtils;
import club.daltelio.rn.update.RNBundleUtils;
import club.daltelio.stubserver.StubServer;

/**
 * Robolectric boots this in place of the manifest's FFApplication (its rule for a "Test" + name class in
 * the same package): the app as it is, with the stub server started on 127.0.0.1 and the app's own
 * changed-host setting pointed at it before the app's start-up reads it; the tracking hosts, which have
 * no setting of their own, are pointed at it through their public fields. The RN bundle update reads
 * its config from a fixed outside host that has no host setting, so its own switch (the one the debug
 * panel toggles) is turned off. A device gives the app a native
 * library folder, which Fresco's SoLoader reads at start; Robolectric leaves it unset, so it is set here.
 * Each test is a new install and start of the app; Robolectric keeps one JVM, so what a process end
 * would clear is cleared here: the preference files a static holds from the first start, the EventBus's
 * sticky events (what an earlier test picked in the album or the video list), and, after
 * each test, the screens it left open (their onDestroy ends their subscriptions to the app's buses).
 */
public class TestFFApplication extends FFApplication implements TestLifecycleApplication {

    /**
     * Static, so the server starts once when this class loads, and every test and every later app
     * instance shares it and its store.
     */
    public static final StubServer server = new StubServer().start();

    /** The screens of this start that are not destroyed, with whether each is started and resumed. */
    private final Map<Activity, boolean[]> open = new LinkedHashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        // super comes first because the application info and the files directory need the base
        // context.
        super.attachBaseContext(base);
        ApplicationInfo info = getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            // Points at a lib folder beside the files directory; only the path is set here, and
            // the folder is not created.
            info.nativeLibraryDir = new File(getFilesDir().getParentFile(), "lib").getPath();
        }
        // Both preference instances are cleared before anything in this start reads them.
        PreferenceUtils.getInstance().clear2();
        PreferenceUtils.getTimeoutInstance().clear2();
        EventBus.getDefault().removeAllStickyEvents();
        PreferenceStorageUtils.getInstance().setChangeHost(server.getBaseUrl());
        // The tracking upload hosts are plain static fields, so they are set directly.
        NetUtils.trackUrl = server.getBaseUrl();
        NetUtils.eventTrackUrl = server.getBaseUrl();
        RNBundleUtils.Companion.setAutoUpdateSwitch(false);
        // each test is a new start of the app, but Robolectric keeps the splash flags' statics between tests
        SplashActivityKt.setSplashShown(false);
        SplashDialog.Companion.setSplashShowing(false);
        // Registered during attachBaseContext, so even the first activity's creation is seen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Index 0 is started and index 1 is resumed; both start as false.
            @Override public void onActivityCreated(@NonNull Activity a, Bundle saved) { open.put(a, new boolean[2]); }
            @Override public void onActivityStarted(@NonNull Activity a) { state(a)[0] = true; }
            @Override public void onActivityResumed(@NonNull Activity a) { state(a)[1] = true; }
            @Override public void onActivityPaused(@NonNull Activity a) { state(a)[1] = false; }
            @Override public void onActivityStopped(@NonNull Activity a) { state(a)[0] = false; }
            @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle out) { }
            @Override public void onActivityDestroyed(@NonNull Activity a) { open.remove(a); }
        });
    }

    /**
     * Creates the entry on demand for an activity whose creation was not recorded, so the later
     * callbacks never meet a null.
     */
    private boolean[] state(Activity a) {
        return open.computeIfAbsent(a, k -> new boolean[2]);
    }

    @Override
    public void beforeTest(Method method) { }

    @Override
    public void prepareTest(Object test) { }

    @Override
    public void afterTest(Method method) {
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Iterates a copy of the keys because each callActivityOnDestroy fires
        // onActivityDestroyed, which removes from the map while the loop runs.
        for (Activity a : open.keySet().toArray(new Activity[0])) {
            boolean[] s = open.get(a);
            // An activity already destroyed by an earlier step of this loop has no entry left.
            if (s == null) continue;
            // Pauses, then stops, then destroys, skipping any step the activity is not in, in the
            // order the framework would use.
            if (s[1]) instrumentation.callActivityOnPause(a);
            if (s[0]) instrumentation.callActivityOnStop(a);
            instrumentation.callActivityOnDestroy(a);
        }
    }
}
