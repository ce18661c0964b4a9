package club.daltelio;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.rn.ActivityStackManager;
import club.daltelio.rn.AppReactPackage;
import club.daltelio.rn.update.RNBundleManager;

/**
 * The application the manifest starts. BaseApplication sets up the network, the tracker, Fresco and
 * the utilities; this class publishes the process-wide instance under the name the app's code reads
 * ({@code FFApplication.instance} from Kotlin, {@code FFApplication.getInstance()} from Java) and
 * holds the shared background executor.
 */
public class FFApplication extends BaseApplication implements ReactApplication {

    public static FFApplication instance;

    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    /** The React Native host: the app's native modules and view managers come from AppReactPackage. */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new AppReactPackage());
        }
    };

    public static FFApplication getInstance() {
        return instance;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Starts React Native: the RN page stack limits, the bundle config, then the React context;
     * once it exists the shared "buzplatform" bundle is loaded and the work queued by
     * RNBundleManager.runWhenReady runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityStackManager.INSTANCE);
        RNBundleManager.INSTANCE.initialize();
        ReactInstanceManager reactInstanceManager = reactNativeHost.getReactInstanceManager();
        reactInstanceManager.addReactInstanceEventListener(context -> {
            RNBundleManager.INSTANCE.loadBundle("buzplatform");
            RNBundleManager.INSTANCE.setReady(true);
            RNBundleManager.INSTANCE.runPendingTasks();
        });
        reactInstanceManager.createReactContextInBackground();
    }
}
