/*
 * Sets up shared libraries once per process. attachBaseContext records the default locale,
 * installs MultiDex and publishes the instance in the companion. onCreate then configures the
 * YYNet client, YYTracker, Fresco with downsampling and a default SmartRefreshLayout footer,
 * switches LogUtils output off and finally runs the overridable initUtilsAndCallbacks hook. The
 * class never sets the companion's initialized flag itself, so callers own its value.
 */
package club.daltelio.baselibrary

import android.content.Context
import androidx.multidex.MultiDex
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.IxreraNetConfig
import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.statistic.IxreraExtProxy
import club.daltelio.baselibrary.yytacker.YYTackerActivityLifecycleCallbacks
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.yy.android.lib.net.YYNet
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.YYTrackerConfig
import java.util.Locale

open class BaseApplication : InstanceAppclication() {

    companion object {
        private var initialized = false

        fun isInitialized(): Boolean {
            return BaseApplication.initialized
        }

        fun setInitialized(initialized: Boolean) {
            BaseApplication.initialized = initialized
        }

        /**
         * Assigned in attachBaseContext, so reading it before the context is attached throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
    }

    /**
     * Default locale string such as en_US, captured before super.attachBaseContext runs.
     */
    var locale: String = ""
        private set

    private fun initNetwork() {
        YYNet.instance.setConfig(IxreraNetConfig())
    }

    private fun initRefreshFooter() {
        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            createRefreshFooter(
                context,
                layout
            )
        }
    }

    /**
     * The same color is used for the normal, animating and primary states, so the footer looks
     * alike idle or loading.
     */
    private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return BallPulseFooter(context).apply {
            setNormalColor(0xff666666.toInt())
            setAnimatingColor(0xff666666.toInt())
            setPrimaryColors(0xff666666.toInt())
        }
    }

    private fun initTracker() {
        val tracker = YYTracker.instance
        val config = YYTrackerConfig().apply {
            appId = StatEventManager.defaultMid
            debug = AppManager.isDebugEnabled()
            // The tracker reports to prod only when NetUtils accepts the app URL, otherwise to
            // dev.
            env = if (NetUtils.isAppUrlValid()) "prod" else "dev"
            extProxy = IxreraExtProxy()
        }
        tracker.init(this, config)
    }

    private fun initFresco() {
        // 初始化Fresco
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build()
        )
    }

    private fun initNoop() {}

    override fun attachBaseContext(base: Context) {
        locale = Locale.getDefault().toString()
        super.attachBaseContext(base)
        MultiDex.install(this)
        instance = this
    }

    protected open fun initUtilsAndCallbacks() {
        registerActivityLifecycleCallbacks(YYTackerActivityLifecycleCallbacks)
        Utils.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        initNetwork()
        initTracker()
        initFresco()
        initNoop()
        initRefreshFooter()
        LogUtils.getConfig().setLogSwitch(false)
        // Runs last, after network, tracker and image setup; overrides should call super to keep
        // the lifecycle callbacks and Utils.init.
        initUtilsAndCallbacks()
    }
}
