/*
 * Drives one React Native screen from its launch intent. initReactNative sets the status bar style
 * from the launch options, attaches the shared instance manager and makes the root view the
 * content. Once RNBundleManager reports ready, it loads the module's bundle and starts the module.
 * The lifecycle callbacks forward resume, pause and destroy to the instance manager through the
 * same readiness gate. scheduleReload retries a blank screen a limited number of times.
 */
package club.daltelio.rn

import android.content.Intent
import android.os.Bundle

import club.daltelio.FFApplication
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseReactNativeActivity
import club.daltelio.rn.update.RNBundleManager
import club.daltelio.ui.login.helper.RNGoogleLogin

import com.facebook.react.ReactRootView

import java.util.concurrent.TimeUnit

/**
 * Shows the React Native module named by the "initialPage" extra, started with the
 * "initialProperties" extra. The root view is the whole content view; its id is the root tag JS
 * passes back, and it stays registered in RootViewManager while the activity lives.
 */
open class RNActivity : BaseReactNativeActivity<RNContract.Presenter>(), RNContract.View {
    /**
     * Assigned in createReactRootView; every use below needs that call to have run first, or
     * reading the property throws UninitializedPropertyAccessException.
     */
    lateinit var rnContainer: ReactRootView
        private set
    private var darkStatusBar: Boolean = true
    private var reloadCount: Int = 0

    val mainComponentName: String
        get() = intent?.getStringExtra("initialPage") ?: ""

    val isProductList: Boolean
        get() = mainComponentName == "ProductList"

    val isDarkStatusBar: Boolean
        get() = darkStatusBar

    private val launchOptions: Bundle?
        get() = intent?.getBundleExtra("initialProperties")

    /**
     * 0 means no layout resource; initReactNative sets the root view as the content instead.
     */
    override fun getLayoutResId() = 0

    override fun createPresenter(): RNContract.Presenter = RNPresenter(this)

    override fun createReactRootView(): ReactRootView {
        rnContainer = ReactRootView(this)
        return rnContainer
    }

    override fun initReactNative() {
        // Dark status bar icons unless the launch options say "light-content".
        darkStatusBar = "light-content" != launchOptions?.getString("barStyle")
        StatusBarUtils.applyStatusBar(this, StatusBarUtils.StatusBarColor.BLACK, true, darkStatusBar)
        setReactInstanceManager(FFApplication.instance.reactNativeHost.reactInstanceManager)
        setContentView(rnContainer)
        RootViewManager.addRootView(rnContainer)
        RNBundleManager.runWhenReady {
            // post puts the bundle load and the start on the view's UI thread queue, whatever
            // thread runWhenReady calls back on.
            rnContainer.post {
                RNBundleManager.loadBundle(mainComponentName)
                rnContainer.startReactApplication(getReactInstanceManager(), mainComponentName, launchOptions)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        RNBundleManager.runWhenReady { getReactInstanceManager()?.onHostResume(this) }
    }

    override fun onPause() {
        super.onPause()
        RNBundleManager.runWhenReady {
            try {
                getReactInstanceManager()?.onHostPause(this)
            } catch (e: AssertionError) {
                Crashlytics.recordException(e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is removed from RootViewManager and unmounted before the host destroy is
        // forwarded.
        RootViewManager.removeRootView(rnContainer)
        rnContainer.unmountReactApplication()
        RNBundleManager.runWhenReady { getReactInstanceManager()?.onHostDestroy(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to React Native for every request code, before the sign-in check.
        getReactInstanceManager()?.onActivityResult(this, requestCode, resultCode, data)
        // 99 is the request code RNGoogleLogin.startSignIn starts the Google sign-in with.
        if (requestCode == 99) {
            RNGoogleLogin.getInstance()?.handleSignInResult(data, this)
        }
    }

    fun setDarkStatusBar(darkBar: Boolean) {
        darkStatusBar = darkBar
    }

    fun scheduleReload(errorInfo: String) {
        // At most three reloads, each 200 ms later on the main thread.
        if (reloadCount < 3) {
            ThreadUtils.runOnMainThreadDelayed({ reloadPageOnError(errorInfo) }, 200, TimeUnit.MILLISECONDS)
        }
    }

    // Starts the module again when nothing was rendered into the root view
    private fun reloadPageOnError(errorInfo: String) {
        // A root view with children means the module rendered, so nothing is restarted.
        if (rnContainer.childCount == 0) {
            rnContainer.unmountReactApplication()
            rnContainer.startReactApplication(getReactInstanceManager(), mainComponentName, launchOptions)
            reloadCount++
            Crashlytics.recordException(Throwable("page Reload -> \n$errorInfo"))
        }
    }
}
