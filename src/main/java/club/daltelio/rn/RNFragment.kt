/*
 * Hosts one React Native module inside a fragment, taking the module name and launch options from
 * the arguments that newInstance stores. The view is built in rn_container once onViewCreated
 * calls loadReactView, and it is rebuilt on bundle-update, restart and error-retry events. Each
 * rebuild inserts a new ReactRootView at index 0 and registers it with RootViewManager; an older
 * root is unmounted at once if already detached, or about a second later otherwise. Lifecycle
 * calls, focus, blur and language events reach the shared ReactInstanceManager through
 * RNBundleManager.runWhenReady, and the EventBus subscription lasts from initData to onDestroy.
 */
package club.daltelio.rn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.RNScriptLoadUtil
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseMVPFragment
import club.daltelio.events.RNCrash
import club.daltelio.events.RNReStart
import club.daltelio.rn.update.RNBundleManager
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.rn.update.event.RefreshBundleConfig
import club.daltelio.rn.update.event.UpdateBundleEvent

import com.blankj.utilcode.util.AppUtils
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.i18nmanager.I18nUtil

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.rn_container.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RNFragment : BaseMVPFragment<RNContract.Presenter>(), RNContract.View {
    /**
     * The root view currently mounted; it is replaced on every rebuild and set to null on destroy
     * or RNCrash.
     */
    var rootView: ReactRootView? = null
        private set
    private var reactInstanceManager: ReactInstanceManager = FFApplication.instance.reactNativeHost.reactInstanceManager
    /**
     * Non-null only between registration in onResume and onPause, so onPause knows whether there
     * is a receiver to unregister.
     */
    private var volumeReceiver: BroadcastReceiver? = null
    /**
     * Set from onTitleChanged; it is used as the page URL and in the trace info.
     */
    private var pageName: String = ""
    private var pageId: Int = 0
    private var darkStatusBar: Boolean = true
    /**
     * Counts rebuilds done by reloadPageOnError; scheduleReload stops scheduling once this reaches
     * 3.
     */
    private var reloadCount: Int = 0
    /**
     * The module name read from the arguments; when it is null, moduleName is the empty string.
     */
    private var initialPage: String? = null
    private var initialProperties: Bundle? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Starts performanceRecorder at attach time, before initData and before any view exists.
        performanceRecorder.start()
    }

    companion object {

        /**
         * Stores both values under the keys that initData reads back; a null properties bundle
         * gives null launch options.
         */
        fun newInstance(pageName: String, initialProperties: Bundle?): RNFragment {
            val rnFragment = RNFragment()
            val bundle = Bundle()
            bundle.putString("initialPage", pageName)
            bundle.putBundle("initialProperties", initialProperties)
            rnFragment.arguments = bundle
            return rnFragment
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundle: UpdateBundleEvent) {
        // Rebuilds only when the updated bundle is this fragment's module, so an update to another
        // module's bundle leaves this page alone.
        if (bundle.bundle.name == moduleName) {
            loadReactView()
        }
    }

    override fun initData() {
        super.initData()
        registerEventBus()
        initialPage = arguments?.getString("initialPage")
        initialProperties = arguments?.getBundle("initialProperties")
        // True unless the launch options carry barStyle "light-content"; missing options or a
        // missing key also give true.
        darkStatusBar = "light-content" != getLaunchOptions()?.getString("barStyle")
    }

    override fun onResume() {
        super.onResume()
        RNBundleManager.runWhenReady { reactInstanceManager.onHostResume(activity) }
        if (PreferenceStorageUtils.getInstance().isDevSupport()) {
            // The volume-key dev menu is wired up only when dev support is enabled.
            registerVolumeChangeReceiver()
        }
    }

    override fun onPause() {
        super.onPause()
        if (activity != null) {
            RNBundleManager.runWhenReady {
                try {
                    reactInstanceManager.onHostPause(activity)
                } catch (e: AssertionError) {
                    Crashlytics.recordException(e)
                }
            }
        }
        // Unregisters and clears the field so a later onPause does not unregister the same
        // receiver again; Android throws IllegalArgumentException when that happens.
        val receiver = volumeReceiver
        if (receiver != null) {
            mContext.unregisterReceiver(receiver)
            volumeReceiver = null
        }
    }

    override fun setStatusBarWhite() {
        StatusBarUtils.applyStatusBar(activity, StatusBarUtils.StatusBarColor.BLACK, true, darkStatusBar)

    }

    // Opens the React Native dev menu when a volume key is pressed
    private fun registerVolumeChangeReceiver() {
        val filter = IntentFilter()
        // Any volume change fires onReceive, whichever key caused it.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                RNBundleManager.runWhenReady { reactInstanceManager.showDevOptionsDialog() }
            }
        }
        volumeReceiver = receiver
        mContext.registerReceiver(receiver, filter)
    }

    override fun isTrackEnabled(): Boolean = false

    override fun getLayoutResId() = R.layout.rn_container

    override fun createPresenter(): RNContract.Presenter = RNPresenter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the React view only after the layout exists, because loadReactView posts to
        // rn_container.
        loadReactView()
    }

    private fun loadReactView() {

        // ReactRootView is a FrameLayout, so this detaches old root views as well as error
        // overlays before the rebuild.
        clearContainerChildren()
        RNBundleManager.runWhenReady {
            // Posting defers creation to the container's message queue; if rn_container is already
            // gone, nothing is built.
            rn_container?.post {
                createReactRootView()
            }
        }
    }

    private fun createReactRootView() {
        try {
            // Runs before startReactApplication below; sendLanguageChange itself also waits on
            // runWhenReady.
            sendLanguageChange()
            allowRtlLayout()
            val oldRootView = rootView
            RootViewManager.removeRootView(oldRootView)
            // A root already detached by clearContainerChildren is unmounted here; one still
            // attached is left for removeOldReactView.
            if (oldRootView != null && oldRootView.parent == null) {
                oldRootView.unmountReactApplication()
            }
            rootView = ReactRootView(activity)
            RootViewManager.addRootView(rootView)
            // Index 0 is drawn first, so a surviving old root at index 1 stays drawn above the new
            // one until it is removed.
            rn_container?.addView(rootView, 0)
            val params = rootView?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            rootView?.layoutParams = params
            // When the bundle fails to load, an overlay offers an app relaunch, and
            // startReactApplication below still runs.
            val codeIsAble = RNBundleManager.loadBundle(moduleName)
            if (!codeIsAble) {
                showErrorView(View.OnClickListener { v ->
                    AppUtils.relaunchApp(true)
                })
            }
            rootView?.startReactApplication(hostReactInstanceManager,
                moduleName,
                getLaunchOptions())
            // More than one child means an old root or an overlay remains; only a ReactRootView at
            // index 1 is removed, after 1000 ms.
            if (rn_container != null && rn_container.childCount > 1) {
                rn_container?.postDelayed({ removeOldReactView() }, 1000)
            }
        } catch (t: Throwable) {
            // On any failure, the overlay's button retries the whole load, and the throwable is
            // reported.
            showErrorView(View.OnClickListener { v ->
                loadReactView()
            })
            Crashlytics.recordException(t)
        }
    }

    // Drops a previous root view still sitting behind the new one
    private fun removeOldReactView() {
        try {
            if (rn_container != null && rn_container.childCount > 1) {
                // Index 1, because createReactRootView inserted the new root at index 0.
                val child: View? = rn_container?.getChildAt(1)
                if (child != null && child is ReactRootView) {
                    rn_container?.removeViewAt(1)
                    child.unmountReactApplication()
                }
            }
        } catch (t: Throwable) {
            Crashlytics.recordException(t)
        }
    }

    private fun showErrorView(click: View.OnClickListener) {
        // This also detaches any ReactRootView, leaving the overlay as the only FrameLayout child.
        clearContainerChildren()
        val container =
            LayoutInflater.from(context).inflate(R.layout.layout_rn_navigation, null) as FrameLayout
        // Reuses the navigation layout with only its error part visible and the toolbar hidden.
        container.findViewById<View>(R.id.rn_nv_error_layout).visibility = View.VISIBLE
        container.findViewById<TextView>(R.id.rn_nv_error_refresh_btn)
            .setOnClickListener { view -> click.onClick(view) }
        container.findViewById<FrameLayout>(R.id.rn_nv_toolbar)
            .visibility = View.GONE
        rn_container?.addView(container)
    }

    override fun onTitleChanged(title: String?) {
        super.onTitleChanged(title)
        // A null title becomes "", so getPageUrl returns "" rather than null from this source.
        pageName = title ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        // Unregisters, unmounts and drops the root before the host is destroyed; the RNCrash
        // handler below repeats these steps.
        RootViewManager.removeRootView(rootView)
        if (rootView != null) {
            rootView?.unmountReactApplication()
            rootView = null
        }
        RNBundleManager.runWhenReady { reactInstanceManager.onHostDestroy(activity) }
    }


    override fun onPageShown() {
        super.onPageShown()
        val param = HashMap<String, Any?>()
        // The tag lets JS listeners tell which mounted root gained focus; it is null when no root
        // view exists.
        param["rootTag"] = rootView?.rootViewTag
        RNBundleManager
                .runWhenReady { emitComponentWillFocus(param) }
    }

    override fun onPageHidden() {
        super.onPageHidden()
        val param = HashMap<String, Any?>()
        param["rootTag"] = rootView?.rootViewTag
        RNBundleManager
                .runWhenReady { emitComponentWillBlur(param) }
    }

    private fun emitComponentWillFocus(params: HashMap<String, Any?>) {
        // If no catalyst instance is available, the null-safe chain emits nothing.
        RNScriptLoadUtil.getCatalystInstance(reactInstanceManager)
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("COMPONENT_WILL_FOCUS", Arguments.makeNativeMap(params))
    }

    private fun emitComponentWillBlur(params: HashMap<String, Any?>) {
        RNScriptLoadUtil.getCatalystInstance(reactInstanceManager)
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("COMPONENT_WILL_BLUR", Arguments.makeNativeMap(params))
    }

    override fun onPageIdChanged(pageId: Int) {
        super.onPageIdChanged(pageId)
        this.pageId = pageId
        // Uses pageName as it is now: if the page id arrives before the title, the trace carries
        // "".
        traceInfo = TraceInfo(0, pageId, null, pageName)
        StatAddEventUtil.reportImpression(this)
    }

    override fun getPageId(): Int {
        return pageId
    }

    override fun getPageUrl(): String? {
        return pageName
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundle: RNCrash) {
        // Tears down the view but keeps the EventBus registration, so a later RNReStart can
        // rebuild through loadReactView.
        RootViewManager.removeRootView(rootView)
        if (rootView != null) {
            rootView?.unmountReactApplication()
            rootView = null
        }
        RNBundleManager.runWhenReady { reactInstanceManager.onHostDestroy(activity) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bundle: RNReStart) {
        loadReactView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(config: RefreshBundleConfig) {
        val view = rootView
        // Triggers checkUpdate(true) only when this root's tag equals config.configVersion; with
        // no root view, nothing happens.
        if (view != null && view.rootViewTag == config.configVersion) {
            RNUpdateManager.checkUpdate(true)
        }
    }

    fun setDarkStatusBar(darkBar: Boolean) {
        darkStatusBar = darkBar
    }

    fun clearContainerChildren() {
        if (rn_container != null) {
            // Iterates backwards so each removal does not shift the children that have not yet
            // been visited.
            for (i in rn_container.childCount - 1 downTo 0) {
                val child: View? = rn_container?.getChildAt(i)
                // Matches both ReactRootView instances and the inflated error overlays, since both
                // are FrameLayouts.
                if (child is FrameLayout) {
                    rn_container?.removeView(child)
                }
            }
        }
    }

    private fun sendLanguageChange() {
        val args = WritableNativeMap()
        // The map is filled now and emitted later through runWhenReady.
        args.putString("code", LanguageUtils.getLanguage2())
        RNBundleManager.runWhenReady { emitLanguageChange(args) }
    }

    private fun emitLanguageChange(args: WritableNativeMap) {
        // Reads the host's current React context; when that context is null, the event is skipped.
        val reactContext = FFApplication.instance.reactNativeHost.reactInstanceManager.currentReactContext
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("CHANGE_LANGUAGE", args)

    }

    private fun allowRtlLayout() {
        I18nUtil.getInstance().allowRTL(mContext, true)
    }

    fun scheduleReload(errorInfo: String) {
        // Up to three reloads: calls made while reloadCount is 0, 1 or 2 are scheduled 200 ms
        // later. The counter rises only when a reload actually happens, so several calls made
        // before the first one runs can all be scheduled.
        if (reloadCount < 3) {
            ThreadUtils.runOnMainThreadDelayed({
                reloadPageOnError(errorInfo)
            }, 200, TimeUnit.MILLISECONDS)
        }
    }

    // Recreates the root view when nothing was rendered into it
    private fun reloadPageOnError(errorInfo: String) {
        // An empty root means nothing rendered; a null rootView compares as not 0, so nothing
        // happens.
        if (rootView?.childCount == 0) {
            rn_container?.removeView(rootView)
            rootView?.unmountReactApplication()
            RootViewManager.removeRootView(rootView)
            rootView = ReactRootView(activity)
            rn_container?.addView(rootView)
            RootViewManager.addRootView(rootView)
            rootView?.startReactApplication(hostReactInstanceManager,
                moduleName,
                getLaunchOptions())
            reloadCount++
            Crashlytics.recordException(Throwable("page Reload -> \n$errorInfo"))
        }
    }

    private fun getLaunchOptions(): Bundle? {
        // The launch options are exactly the initialProperties bundle from the arguments.
        return initialProperties
    }

    private val hostReactInstanceManager: ReactInstanceManager
        get() = FFApplication.instance.reactNativeHost.reactInstanceManager

    private val moduleName: String
        get() = initialPage ?: ""
}
