/*
 * Starts the app process. attachBaseContext publishes the singleton before onCreate runs. onCreate
 * then registers the router chain and its pages, the hybrid web container, the debug kits when
 * debugging is on, and finally React Native. Two static services are shared process-wide: a cached
 * thread pool created with the class, and a video cache proxy built on first request. The React
 * Native host's context-created callback is what lets queued bundle work run.
 */
package club.daltelio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.yy.android.webapp.YYWebApp;
import com.yy.android.webapp.YYWebAppConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import club.daltelio.baselibrary.AppManager;
import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.rn.ActivityStackManager;
import club.daltelio.rn.AppReactPackage;
import club.daltelio.rn.update.RNBundleManager;
import club.daltelio.ui.debug.CookiesKit;
import club.daltelio.ui.debug.DebugsKit;
import club.daltelio.ui.debug.EnvSwitchKit;
import club.daltelio.ui.debug.RNKit;
import club.daltelio.ui.debug.YYTrackerKit;
import club.daltelio.ui.webox.YYHybridActivityLauncher;
import club.daltelio.routerinterceptors.AccountRouterInterceptor;
import club.daltelio.routerinterceptors.ActivityRouterInterceptor;
import club.daltelio.routerinterceptors.CartRouterInterceptor;
import club.daltelio.routerinterceptors.CategoryRouterInterceptor;
import club.daltelio.routerinterceptors.HomeRouterInterceptor;
import club.daltelio.routerinterceptors.LandingRouterInterceptor;
import club.daltelio.routerinterceptors.LoginRouterInterceptor;
import club.daltelio.routerinterceptors.MarketRouterInterceptor;
import club.daltelio.routerinterceptors.MessageCenterRouterInterceptor;
import club.daltelio.routerinterceptors.ProductDetailRouterInterceptor;
import club.daltelio.routerinterceptors.RNRouterInterceptor;
import club.daltelio.routerinterceptors.SearchRouterInterceptor;
import club.daltelio.routerinterceptors.SearchResultRouterInterceptor;
import club.daltelio.routerinterceptors.TelAndMailRouterInterceptor;
import club.daltelio.routerinterceptors.UdeskRouterInterceptor;

/**
 * The application the manifest starts. BaseApplication sets up the network, the tracker, Fresco and
 * the utilities; this class publishes the process-wide instance under the name the app's code reads
 * ({@code FFApplication.instance} from Kotlin, {@code FFApplication.getInstance()} from Java) and
 * holds the shared background executor.
 */
public class FFApplication extends BaseApplication implements ReactApplication {

    /**
     * Assigned only in attachBaseContext, so it stays null until the framework attaches the base
     * context; getInstance returns this same field.
     */
    public static FFApplication instance;

    /**
     * Created when the class loads and not shut down in this class. A cached pool starts a new
     * thread whenever no idle one is free and reuses idle ones, so its size has no upper bound.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    /** The React Native host: the app's native modules and view managers come from AppReactPackage. */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Only AppReactPackage is registered, so every native module or view manager the
            // JavaScript side uses must come from that package.
            return Collections.singletonList(new AppReactPackage());
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Ties React Native developer support to the same debug switch that gates the
            // DoraemonKit install in onCreate.
            return AppManager.isDebugEnabled();
        }
    };

    public static FFApplication getInstance() {
        return instance;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Built by the first getProxy call and then reused for the life of the process. The
     * synchronized getProxy serialises the null check and the build, so two threads never build
     * two proxies.
     */
    private static HttpProxyCacheServer proxyCacheServer;

    /** The video cache proxy the player opens network videos through: one per process. */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxyCacheServer == null) {
            // The application context is passed so the long-lived proxy holds no reference to an
            // Activity a caller may have handed in.
            proxyCacheServer = new HttpProxyCacheServer.Builder(context.getApplicationContext()).build();
        }
        return proxyCacheServer;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set right after super, so getInstance already answers when BaseApplication.onCreate and
        // the rest of onCreate run.
        instance = this;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Registers the router interceptors (tried in this order) and its page table, the web-app
     * container's launcher and, in debug builds, the DoraemonKit kits, then starts
     * React Native: the RN page stack limits, the bundle config, then the React context;
     * once it exists the shared "buzplatform" bundle is loaded and the work queued by
     * RNBundleManager.runWhenReady runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RouterManager.addInterceptor(TelAndMailRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(MarketRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(UdeskRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(LoginRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(AccountRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(CartRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(CategoryRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(SearchResultRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(SearchRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(HomeRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(LandingRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(MessageCenterRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(ProductDetailRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(ActivityRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(RNRouterInterceptor.INSTANCE);
        RouterManager.initPages();
        YYWebAppConfig webAppConfig = new YYWebAppConfig();
        webAppConfig.setLauncher(new YYHybridActivityLauncher());
        // The launcher is placed on the config before init, so the container has
        // YYHybridActivityLauncher from its first use.
        YYWebApp.INSTANCE.init(this, webAppConfig);
        if (AppManager.isDebugEnabled()) {
            // The explicit AbstractKit type witness makes asList build a List of AbstractKit from
            // the five different kit classes.
            DoraemonKit.install(this, Arrays.<AbstractKit>asList(new CookiesKit(), new DebugsKit(), new EnvSwitchKit(), new RNKit(), new YYTrackerKit()));
        }
        registerActivityLifecycleCallbacks(ActivityStackManager.INSTANCE);
        RNBundleManager.INSTANCE.initialize();
        ReactInstanceManager reactInstanceManager = reactNativeHost.getReactInstanceManager();
        // The listener is added before the context build starts, so the first context-created
        // event cannot be missed.
        reactInstanceManager.addReactInstanceEventListener(context -> {
            RNBundleManager.INSTANCE.loadBundle("buzplatform");
            // The shared bundle load is called first, the ready flag is raised next and the queued
            // work runs last, so none of that work starts before loadBundle has been called.
            RNBundleManager.INSTANCE.setReady(true);
            RNBundleManager.INSTANCE.runPendingTasks();
        });
        // Builds the context off the main thread; onCreate returns without waiting, and the
        // listener above runs once the context exists.
        reactInstanceManager.createReactContextInBackground();
    }
}
