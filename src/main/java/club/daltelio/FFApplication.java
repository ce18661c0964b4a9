package club.daltelio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.router.RouterManager;
import club.daltelio.routerinterceptors.MarketRouterInterceptor;
import club.daltelio.routerinterceptors.TelAndMailRouterInterceptor;
import club.daltelio.routerinterceptors.UdeskRouterInterceptor;

/**
 * The application the manifest starts. BaseApplication sets up the network, the tracker, Fresco and
 * the utilities; this class publishes the process-wide instance under the name the app's code reads
 * ({@code FFApplication.instance} from Kotlin, {@code FFApplication.getInstance()} from Java) and
 * holds the shared background executor.
 */
public class FFApplication extends BaseApplication {

    public static FFApplication instance;

    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    public static FFApplication getInstance() {
        return instance;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    private static HttpProxyCacheServer proxyCacheServer;

    /** The video cache proxy the player opens network videos through: one per process. */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxyCacheServer == null) {
            proxyCacheServer = new HttpProxyCacheServer.Builder(context.getApplicationContext()).build();
        }
        return proxyCacheServer;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    /**
     * Registers the router interceptors (tried in this order) and its page table.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RouterManager.addInterceptor(TelAndMailRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(MarketRouterInterceptor.INSTANCE);
        RouterManager.addInterceptor(UdeskRouterInterceptor.INSTANCE);
        RouterManager.initPages();
    }
}
