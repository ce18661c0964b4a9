/*
 * Activity base that hosts a React Native root view and acts as React Native's fallback
 * back-button handler. onCreate creates the root view before the superclass setup and calls
 * initReactNative afterwards. Subclasses supply both steps and keep the instance manager through
 * the protected setters and getters.
 */
package club.daltelio.baselibrary.view

import android.os.Bundle

import club.daltelio.baselibrary.presenter.IPresenter

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

/**
 * 承载 ReactNative RootView 的 Activity 基类
 */
abstract class BaseReactNativeActivity<P : IPresenter<*>> : BaseMVPActivity<P> (),
        DefaultHardwareBackBtnHandler{

    enum class ScriptType {
        ASSET,
        FILE
    }

    private var reactRootView: ReactRootView? = null
    private var reactInstanceManager: ReactInstanceManager? = null

    /**
     * 由Activity控制生命周期, 在 onCreate 中初始化 ReactNative
     */
    abstract protected fun initReactNative()
    abstract protected fun createReactRootView(): ReactRootView


    protected fun setReactInstanceManager(reactInstanceManager: ReactInstanceManager?) {
        this.reactInstanceManager = reactInstanceManager
    }

    protected fun setReactRootView(reactRootView: ReactRootView?) {
        this.reactRootView = reactRootView
    }

    protected fun getReactInstanceManager(): ReactInstanceManager? {
        return this.reactInstanceManager
    }

    protected fun getReactRootView(): ReactRootView? {
        return this.reactRootView
    }

    /**
     * The root view is assigned before super.onCreate, so it is already set while the superclass
     * setup runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.reactRootView = createReactRootView()
        super.onCreate(savedInstanceState)
        initReactNative()
    }

    /**
     * Runs the superclass back handling when React Native passes the back press on.
     */
    override fun invokeDefaultOnBackPressed(){
        super.onBackPressed()
    }
}
