/*
 * Central entry point for the web app layer: init stores the config and wires up the web view
 * manager, the activity scheduler, the launcher and the JS bridge interceptors found through Mod.
 * config and getLauncher fall back to lazily built defaults, so reading them before init returns
 * defaults instead of throwing. Mini app URLs are recognised and built against a single host
 * pattern.
 */
package com.yy.android.webapp

import android.app.Application
import com.normenia.android.mxcore.mod.Mod
import com.yy.android.webapp.container.DefaultMXHybridActivityLauncher
import com.yy.android.webapp.container.MXHybridActivityLauncher
import com.yy.android.webapp.container.YYHybridActivitiesScheduler
import com.yy.android.webapp.jsbridge.basefunchandler.IYYJSBBaseFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.IYYJSBFuncInterceptor
import com.yy.android.webapp.jsbridge.funcintercept.YYJSBFuncDistributor
import com.yy.android.webapp.offline.YYOfflineManager
import com.yy.android.webapp.util.YYWALogger
import com.yy.android.yywebview.YYWebViewManager

object YYWebApp {
    val offlineManager = YYOfflineManager()

    fun extractAppId(url: String?): String? {
        var appId = if (!isMiniAppUrl(url)) null else try {
            url?.split("://")?.get(1)?.split(".")?.get(0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return appId
    }

    fun buildAppUrl(id: String): String {
        return String.format("https://%s.miniapp.host.example", id)
    }

    /**
     * Built as an empty YYWebAppConfig on first read, so the !! in config cannot fail.
     */
    private var configInstance : YYWebAppConfig? = null
        get() {
            if (field == null) {
                field = YYWebAppConfig()
            }
            return field
        }
    val config: YYWebAppConfig
        get() {
            return configInstance!!
        }

    fun init(application: Application, webAppConfig: YYWebAppConfig) {
        this.configInstance = webAppConfig
        webAppConfig.webViewConfig?.isFloatingWindowEnabled?.let {
            YYWALogger.setEnabled(it)
        }
        YYWebViewManager.init(application, webAppConfig.webViewConfig)
        YYHybridActivitiesScheduler.register(application)
        // A null launcher here lets the getter below substitute DefaultMXHybridActivityLauncher.
        launcherInstance = webAppConfig.launcher
        YYJSBFuncDistributor.registerInterceptors(Mod.getAllModules(IYYJSBFuncInterceptor::class.java))
        YYJSBFuncDistributor.registerInterceptors(Mod.getAllModules(IYYJSBBaseFuncInterceptor::class.java))
    }

    private var launcherInstance: MXHybridActivityLauncher? = null
        get() {
            if (null == field) {
                field = DefaultMXHybridActivityLauncher()
            }
            return field
        }

    fun getLauncher(): MXHybridActivityLauncher {
        return launcherInstance!!
    }

    /**
     * 是否mini app url
     */
    fun isMiniAppUrl(url: String?): Boolean {
        return url != null && url.startsWith("https://") && url.contains("miniapp.host.example")
    }
}
