/*
 * Builds Retrofit instances, each on its own OkHttp client made by createOkHttpClient from YYNet's
 * current config. getRetrofit and the deprecated getters build their instance on first call and
 * reuse it, while getRetrofitForPath and createRetrofit build a new one every time. createService
 * adds a per-interface cache of service proxies on top of getRetrofit. Every instance registers
 * RxMainThreadCallAdapterFactory ahead of an RxJava2 adapter on the io scheduler. The deprecated
 * GraphQL instance uses GQConverterFactory, and the others use Gson.
 */
package club.daltelio.baselibrary.net.retrofit

import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.yy.android.lib.net.YYNet
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 创建Retrofit实例
 *
 */

object BaseRetrofit {
    /**
     * Each of these is set on the first call of its getter and reused afterwards, so config
     * changes made later do not reach it.
     */
    private var gqRetrofit: Retrofit? = null
    private var retrofit: Retrofit? = null
    private var primaryRetrofit: Retrofit? = null
    private var secondaryRetrofit: Retrofit? = null

    /**
     * Service proxies keyed by interface class. All of them come from getRetrofit, so every cached
     * service shares that single instance.
     */
    private val serviceCache = HashMap<Class<*>, Any>()

    /**
     * 创建网络请求配置和拦截器
     */
    private fun createOkHttpClient(): OkHttpClient {
        // Each call makes a new dispatcher, cache and client, so every Retrofit built here has its
        // own limits: up to 64 requests at once and 20 per host.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 20

        val config = YYNet.instance.getConfig()

        val builder = OkHttpClient.Builder()
                .readTimeout(config.getReadTimeout().toLong(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout().toLong(), TimeUnit.SECONDS)
                .connectTimeout(config.getMaxRetries().toLong(), TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .cache(Cache(File(config.getPrefix()), (2 * 1024 * 1024).toLong()))
                .addInterceptor(LoggingInterceptor.Builder()
                        .loggable(config.isLogEnabled())
                        .tag(config.getLogTag())
                        .setLevel(Level.BODY)
                        .build())

        if (config.getEventListenerFactory() != null) {
            builder.eventListenerFactory(config.getEventListenerFactory()!!)
        }

        config.getInterceptors()?.forEach { interceptor ->
            builder.addInterceptor(interceptor)
        }

        // Network interceptors run once a connection exists, so they see the final request of each
        // network hop.
        config.getNetworkInterceptors()?.forEach { interceptor ->
            builder.addNetworkInterceptor(interceptor)
        }
        return builder.build()
    }


    @Deprecated("")
    fun getGQInstance(): Retrofit {
        // The extra interceptor is appended after the config interceptors and strips one trailing
        // slash from the URL. For example, ".../node-api/v1/app/" becomes ".../node-api/v1/app".
        if (gqRetrofit == null) {
            gqRetrofit = Retrofit.Builder()
                    .client(createOkHttpClient().newBuilder().addInterceptor {
                        it.proceed(it.request().newBuilder().url(it.request().url().toString().run {
                            if (endsWith("/")) {
                                HttpUrl.parse(removeSuffix("/"))
                            } else {
                                it.request().url()
                            }
                        }).build())
                    }.build())
                    .baseUrl(YYNet.instance.getConfig().getBaseUrl() + "node-api/v1/app/")// 默认服务器信息配置
                    .addConverterFactory(GQConverterFactory())
                    // 解析数据
                    .addCallAdapterFactory(RxMainThreadCallAdapterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
        }

        return gqRetrofit!!
    }

    /**
     * Returns the cached proxy for the interface, creating it from getRetrofit on first use. The
     * cast holds because only create(serviceClass) results are stored under that key.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        var service = serviceCache[serviceClass]
        if (service == null) {
            service = getRetrofit().create(serviceClass)
            if (service != null) {
                serviceCache[serviceClass] = service
            }
        }
        return service as T
    }


    fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .client(createOkHttpClient()) // 自定义配置
                    .baseUrl(YYNet.instance.getConfig().getBaseUrl())   //默认服务器信息配置
                    .addConverterFactory(GsonConverterFactory.create())
                    // 解析数据
                    .addCallAdapterFactory(RxMainThreadCallAdapterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
        }

        return retrofit!!
    }

    /**
     * Builds a new client and Retrofit on every call and caches nothing, so a caller that wants to
     * reuse it must keep the result.
     */
    fun getRetrofitForPath(serverPath: String): Retrofit {
        return createRetrofit(createOkHttpClient(), serverPath)
    }

    @Deprecated("")
    fun getPrimaryRetrofit(): Retrofit {
        if (primaryRetrofit == null) {
            primaryRetrofit = Retrofit.Builder()
                    .client(createOkHttpClient()) // 自定义配置
                    .baseUrl(YYNet.instance.getConfig().getExtProxy()?.getAccessToken()
                            ?: "http://127.0.0.1")
                    .addConverterFactory(GsonConverterFactory.create())
                    // 解析数据
                    .addCallAdapterFactory(RxMainThreadCallAdapterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
        }

        return primaryRetrofit!!
    }

    /**
     * With the defaults this matches getRetrofit's setup, but it returns a fresh instance each
     * time. serverPath is used as the base URL exactly as given.
     */
    fun createRetrofit(client: OkHttpClient = createOkHttpClient(), serverPath: String = YYNet.instance.getConfig().getBaseUrl()): Retrofit {
        return Retrofit.Builder()
                .client(client) // 自定义配置
                .baseUrl(serverPath)// 默认服务器信息配置
                .addConverterFactory(GsonConverterFactory.create())
                // 解析数据
                .addCallAdapterFactory(RxMainThreadCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
    }

    @Deprecated("")
    fun getSecondaryRetrofit(): Retrofit {
        // Works like getPrimaryRetrofit, except that the base URL comes from the proxy's
        // getSessionId.
        if (secondaryRetrofit == null) {
            secondaryRetrofit = Retrofit.Builder()
                    .client(createOkHttpClient()) // 自定义配置
                    .baseUrl(YYNet.instance.getConfig().getExtProxy()?.getSessionId()
                            ?: "http://127.0.0.1")
                    .addConverterFactory(GsonConverterFactory.create())
                    // 解析数据
                    .addCallAdapterFactory(RxMainThreadCallAdapterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
        }
        return secondaryRetrofit!!
    }
}
