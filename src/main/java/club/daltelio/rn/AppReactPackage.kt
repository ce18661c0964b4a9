/*
 * Registers the app's native modules and the 3D view manager with React Native as a
 * LazyReactPackage. getNativeModules returns one ModuleSpec per module class. Its lambda calls a
 * private factory that builds the module against the given ReactApplicationContext, so
 * construction waits until the bridge asks for that module. createViewManagers supplies the single
 * view manager. getReactModuleInfoProvider hands metadata lookup to the library's reflection
 * helper instead of a provider written here. Adding a module needs a factory and a ModuleSpec
 * entry.
 */
package club.daltelio.rn

import club.daltelio.rn.modules.AccountModule
import club.daltelio.rn.modules.AppModule
import club.daltelio.rn.modules.BroadcastModule
import club.daltelio.rn.modules.CacheModule
import club.daltelio.rn.modules.CartModule
import club.daltelio.rn.modules.CookieModule
import club.daltelio.rn.modules.DeviceModule
import club.daltelio.rn.modules.LogModule
import club.daltelio.rn.modules.RouterModule
import club.daltelio.rn.modules.ShareModule
import club.daltelio.rn.modules.show3d.Show3DViewManager

import com.facebook.react.LazyReactPackage
import com.facebook.react.bridge.ModuleSpec
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager

class AppReactPackage : LazyReactPackage() {
    /**
     * Each factory only calls a constructor, typed as NativeModule so it fits the ModuleSpec
     * lambda.
     */
    private fun createCartModule(it: ReactApplicationContext): NativeModule = CartModule(it)

    private fun createRouterModule(it: ReactApplicationContext): NativeModule = RouterModule(it)

    private fun createLogModule(it: ReactApplicationContext): NativeModule = LogModule(it)

    private fun createAccountModule(it: ReactApplicationContext): NativeModule = AccountModule(it)

    private fun createAppModule(it: ReactApplicationContext): NativeModule = AppModule(it)

    private fun createShareModule(it: ReactApplicationContext): NativeModule = ShareModule(it)

    private fun createCookieModule(it: ReactApplicationContext): NativeModule = CookieModule(it)

    private fun createBroadcastModule(it: ReactApplicationContext): NativeModule = BroadcastModule(it)

    private fun createDeviceModule(it: ReactApplicationContext): NativeModule = DeviceModule(it)

    private fun createCacheModule(it: ReactApplicationContext): NativeModule = CacheModule(it)

    /**
     * The list order differs from the factory order; each spec is keyed by its class, and its
     * lambda captures reactContext for later construction.
     */
    override fun getNativeModules(reactContext: ReactApplicationContext): List<ModuleSpec> =
            listOf(
                    ModuleSpec.nativeModuleSpec(LogModule::class.java) { createLogModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(CookieModule::class.java) { createCookieModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(AppModule::class.java) { createAppModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(BroadcastModule::class.java) { createBroadcastModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(CacheModule::class.java) { createCacheModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(RouterModule::class.java) { createRouterModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(AccountModule::class.java) { createAccountModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(ShareModule::class.java) { createShareModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(DeviceModule::class.java) { createDeviceModule(reactContext) },
                    ModuleSpec.nativeModuleSpec(CartModule::class.java) { createCartModule(reactContext) }
            )

    /**
     * The 3D product viewer is the package's only view manager.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> = listOf(Show3DViewManager())

    /**
     * Module info comes from the library's reflection lookup on this package, not from a
     * hand-built table.
     */
    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = LazyReactPackage.getReactModuleInfoProviderViaReflection(this)
}
