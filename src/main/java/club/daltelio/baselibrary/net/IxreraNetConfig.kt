/*
 * Supplies the network library's settings: an OkHttp cache directory under the app's cache dir,
 * the base URL from NetUtils, interceptor lists, an extension proxy, and logging turned off. The
 * interceptor lists and the proxy are created on first request and held in fields.
 */
package club.daltelio.baselibrary.net

import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.net.retrofit.BaseInterceptor
import com.yy.android.lib.net.YYNetConfig
import com.yy.android.lib.net.YYNetExtProxy
import okhttp3.Interceptor

/**
 * 网络库配置文件
 */
class IxreraNetConfig : YYNetConfig() {
    private var proxy: IxreraNetExtProxy? = null

    private var networkInterceptors: ArrayList<Interceptor>? = null
    private var interceptors: ArrayList<Interceptor>? = null

    override fun getPrefix(): String = BaseApplication.instance.cacheDir.absolutePath + "/okhttp/"

    override fun getBaseUrl(): String = NetUtils.appUrl

    override fun getNetworkInterceptors(): List<Interceptor>? {
        // An empty list is replaced by a new empty one on each call, so callers get a non-null
        // list, but not the same object while it stays empty.
        if (networkInterceptors == null || networkInterceptors!!.isEmpty()) {
            networkInterceptors = ArrayList()
        }
        return networkInterceptors
    }

    override fun getInterceptors(): List<Interceptor>? {
        // After BaseInterceptor is added the list is non-empty, so later calls return that same
        // list.
        if (interceptors == null || interceptors!!.isEmpty()) {
            interceptors = ArrayList()
            interceptors!!.add(BaseInterceptor())
        }
        return interceptors
    }

    override fun getExtProxy(): YYNetExtProxy? {
        if (proxy == null) {
            proxy = IxreraNetExtProxy()
        }
        return proxy
    }

    override fun isLogEnabled(): Boolean = false
}
