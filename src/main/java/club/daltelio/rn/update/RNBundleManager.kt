/*
 * Chooses and serves the React Native JS bundles and icon font the app runs, picking between a
 * configuration saved on disk and the one packaged in assets. initialize first tries the saved
 * config through loadConfigFromFile and verifyConfig, and otherwise uses loadAssetConfig, which
 * copies the asset files into the version directory and saves the config for the next start.
 * applyConfig then fills bundleItems, puts the icon typeface into ReactFontManager's cache and,
 * when a later config changes buzplatform, queues a reload. Bundles load by name through
 * loadBundle, which records success per name plus MD5 and waits until the React context exists;
 * runWhenReady work runs only after isReady is set and runPendingTasks is called. New configs
 * enter through needsUpdate and tryApplyConfig, and single bundles through updateBundle, both
 * posting UpdateBundleEvent for mandatory or earlier requested bundles.
 */
package club.daltelio.rn.update

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import club.daltelio.FFApplication
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.AppUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.RNScriptLoadUtil
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.baselibrary.view.BaseReactNativeActivity
import club.daltelio.rn.update.event.UpdateBundleEvent
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.utils.FileUtil
import club.daltelio.utils.MDFive
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.text.ReactFontManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException

object RNBundleManager {

    /**
     * Assigned only in applyConfig, so iconfontMd5, reportLaunch, needsUpdate and getIconTypeface
     * need initialize or tryApplyConfig to have run first, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var workingConfig: ConfigInfo
    lateinit var currentRnVersion: String
    private var ready: Boolean = false
    /**
     * Keyed by bundle name. applyConfig and updateBundle only add or replace entries, so a name
     * from an earlier config stays available after a newer config drops it.
     */
    private val bundleItems = HashMap<String, ConfigItem>()

    //bundleName+md5作为key
    private val bundleLoadedStates = HashMap<String, Boolean>()
    /**
     * Filled by runWhenReady while ready is false and drained in insertion order by
     * runPendingTasks.
     */
    private val pendingRunnables = ArrayList<Runnable>()
    /**
     * Names passed to loadBundle before any config contained them; when a later applyConfig or
     * updateBundle brings such a name, an UpdateBundleEvent is posted for it and the name is
     * removed.
     */
    private val pendingMandatoryBundles = HashSet<String>()
    /**
     * Set to true only when copying the drawable or raw asset folders fails in loadAssetConfig;
     * from then on scripts and the icon font come from assets, and needsUpdate always answers
     * false.
     */
    private var useAssetScript: Boolean = false
    /**
     * When true and dev support is on, loadBundle(ConfigItem) reports success without loading any
     * script.
     */
    private var bundledEnabled = true
    /**
     * Written by most failure branches of verifyConfig and read by recordRollbackHistory, so a
     * rollback entry carries the most recent verification failure.
     */
    private var lastErrorMessage = ""//具体错误理由，供上报处理使用

    /**
     * Cache file holding a JSON array of rollback entries, newest first, never longer than
     * MAX_ROLLBACK_ENTRIES.
     */
    private const val ROLLBACK_HISTORY = "rn_rollback_history.txt"
    private const val MAX_ROLLBACK_ENTRIES = 3

    var isReady: Boolean
        get() {
            return ready
        }
        set(value) {
            this.ready = value
        }

    var isBundledEnabled: Boolean
        get() {
            return bundledEnabled
        }
        set(value) {
            this.bundledEnabled = value
        }


    /**
     * Also used as the font family name under which injectFontFamily registers the icon typeface,
     * so React text styled with this family name draws with that font.
     */
    val iconfontMd5: String
        get() {
            return workingConfig.iconfontMd5
        }

    /**
     * ASSET makes loadBundleScript read bundle/index.<name>.jsbundle from assets; FILE makes it
     * read the item's bundleRefPath.
     */
    private val scriptType: BaseReactNativeActivity.ScriptType
        get() {
            return if (useAssetScript) {
                BaseReactNativeActivity.ScriptType.ASSET
            } else {
                BaseReactNativeActivity.ScriptType.FILE
            }
        }


    /**
     * A saved config is used only if it matches the app version and environment and passes
     * verifyConfig. If a saved path exists but yields no config, a rollback entry is written
     * before the asset config is loaded. The config is applied with sendMsg false, so no update
     * events are posted at startup.
     */
    fun initialize() {
        val path = PreferenceUtils.getInstance().getString("prefLatestConfigPath")
        var configInfo: ConfigInfo? = null
        if (!TextUtils.isEmpty(path)) {
            configInfo = loadConfigFromFile(path)
            if (configInfo == null) {
                recordRollbackHistory()
            }
        }
        if (configInfo == null) {
            configInfo = loadAssetConfig()
        }
        applyConfig(configInfo, false)
        // 清理旧版本目录，后台异步执行
        scheduleCleanup()
    }

    /**
     * 应用配置信息
     *
     * @param configInfo  配置信息
     * @param sendMsg 是否发送消息
     * @return 配置是否应用成功
     */
    private fun applyConfig(configInfo: ConfigInfo, sendMsg: Boolean): Boolean {
        // True only while bundleItems is empty, which is the case for the call made by initialize;
        // later calls come from tryApplyConfig and may need to reload buzplatform.
        val isFirstApply = bundleItems.size == 0
        this.workingConfig = configInfo
        this.currentRnVersion = configInfo.version
        for (item in configInfo.bundles) {
            bundleItems[item.name] = item
        }
        // Must run after workingConfig is assigned, because it reads iconfontMd5 and the version
        // directory of the new config.
        injectFontFamily()
        if (!isFirstApply) {
            // Every config applied after the first must contain buzplatform, otherwise the !!
            // throws a NullPointerException.
            val platformBundle = bundleItems["buzplatform"]!!
            val key = platformBundle.name + platformBundle.bundleMD5
            // Example: buzplatform was loaded under key "buzplatformA" and the new config carries
            // MD5 B; "buzplatformB" is absent, so all load states and loaded scripts are cleared
            // and buzplatform is loaded again, at once if ready or later through runPendingTasks.
            if (!bundleLoadedStates.containsKey(key) || !bundleLoadedStates[key]!!) {
                reset()
                runWhenReady(Runnable { loadBundle("buzplatform") })
            }
        }
        if (sendMsg) {
            for (item in configInfo.bundles) {
                // Only mandatory bundles, or bundles requested through loadBundle before they
                // existed, produce an event; the pending name is dropped once its event is posted.
                if (item.mandatory || pendingMandatoryBundles.contains(item.name)) {
                    EventBus.getDefault().post(UpdateBundleEvent(item))
                    pendingMandatoryBundles.remove(item.name)
                }
            }
        }
        reportDeviceInfo()
        return true
    }

    /**
     * Reads bundle/config.json, stamps it with the current environment and app version, copies
     * drawable and raw folders and each JS bundle into the version directory, saves the config
     * JSON there and stores its path in preferences so the next initialize can load it from file.
     */
    private fun loadAssetConfig(): ConfigInfo {
        var configInfo: ConfigInfo? = null
        // A return inside this block leaves the whole function, so a failed drawable or raw copy
        // skips copying bundles, saving the config and setting the cookie.
        run {
            val assetManager = FFApplication.instance.assets
            val inputStream = assetManager.open("bundle/config.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val jsonStr = String(buffer, Charsets.UTF_8)
            val gson = Gson()
            configInfo = gson.fromJson(jsonStr, ConfigInfo::class.java)
            val env = PreferenceStorageUtils.getInstance().rnNativeEnvironment.toLowerCase()
            configInfo!!.env = env
            configInfo!!.appVersion = AppUtils.getVersionName()
            configInfo!!.fixJsBundlePath()
            val versionDirPath = RNBundleUtils.getVersionDir(configInfo!!)
            //copy file from assets
            val bundleFiles = FFApplication.instance.assets.list("bundle")
            //Find drawable file
            for (drawableFileStr in bundleFiles) {
                // Any asset entry whose name contains "drawable", such as drawable-mdpi, is copied
                // file by file into a folder of the same name under the version directory.
                if (drawableFileStr.contains("drawable")) {
                    val drawableFile = File(versionDirPath, drawableFileStr)
                    try {
                        val fileArrayStr = FFApplication.instance.assets.list("bundle/$drawableFileStr")
                        for (fName in fileArrayStr) {
                            val bundlePath = "bundle/$drawableFileStr/$fName"
                            val destPath = File(drawableFile, fName)
                            RNBundleUtils.copyAssetToFile(bundlePath, destPath)
                        }
                    } catch (throwable: Throwable) {
                        throwable.recordError()
                        useAssetScript = true
                        // useAssetScript is already true here, so the partly filled version
                        // directory is not used for scripts or the font.
                        return configInfo!!
                    }
                } else if (drawableFileStr == "raw") {
                    val rawFile = File(versionDirPath, drawableFileStr)
                    try {
                        val fileArrayStr = FFApplication.instance.assets.list("bundle/$drawableFileStr")
                        for (fName in fileArrayStr) {
                            // The font file name without its four-character ".ttf" suffix becomes
                            // iconfontMd5, e.g. "ab12.ttf" gives "ab12"; with several .ttf files
                            // the last one listed wins.
                            if (fName.endsWith(".ttf")) {
                                configInfo!!.iconfontMd5 = fName.substring(0, fName.length - 4)
                            }
                            val bundlePath = "bundle/$drawableFileStr/$fName"
                            val destPath = File(rawFile, fName)
                            RNBundleUtils.copyAssetToFile(bundlePath, destPath)
                        }
                    } catch (throwable: Throwable) {
                        throwable.recordError()
                        useAssetScript = true
                        return configInfo!!
                    }
                }
            }
            //拷贝文件到指定目录下
            for (item in configInfo!!.bundles) {
                // The entry named "platform" has no asset file copied here and is also skipped by
                // verifyConfig.
                if (item.name == "platform") {
                    continue
                }
                // Example: bundle "home" with MD5 "ff" is copied from bundle/index.home.jsbundle
                // to home.ff.jsbundle inside the version directory.
                val oldPath = "bundle/index." + item.name + ".jsbundle"
                val fileName = item.name + "." + item.bundleMD5 + ".jsbundle"
                val newFile = File(versionDirPath, fileName)
                RNBundleUtils.copyAssetToFile(oldPath, newFile)
            }
            val baseInfo = configInfo!!
            //将配置文件存储到指定目录下
            val preference = PreferenceUtils.getInstance()

            // A write failure is only printed; the path is still stored below, so the next
            // initialize finds no file, gets a null config and records a rollback before falling
            // back to assets.
            val configFilePath = RNBundleUtils.getConfigFilePath(baseInfo)
            try {
                val configFile = File(configFilePath)
                FileUtil.createFileIfAbsent(configFile)
                val fos = FileOutputStream(configFile)
                val strConfig = Gson().toJson(baseInfo)
                fos.write(strConfig.toByteArray(Charsets.UTF_8))
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            preference.setStringAsync("prefLatestConfigPath", RNBundleUtils.getConfigFilePath(baseInfo))

        }
        CookieHelper.putCookie("rn_version", configInfo!!.version)
        CookieHelper.flushCookies()
        return configInfo!!
    }

    /**
     * Uses raw/<iconfontMd5>.ttf from the version directory unless asset mode is on or the file is
     * missing, in which case the asset font is used. A file that Typeface cannot read is deleted
     * and null is returned without trying the asset font.
     */
    private fun getIconTypeface(): Typeface? {
        var rawFont: Typeface? = null
        val versionDir = RNBundleUtils.getVersionDir(workingConfig)
        val rawFontFile = File(versionDir, "raw/" + workingConfig.iconfontMd5 + ".ttf")
        if (!useAssetScript && rawFontFile.exists()) {
            try {
                rawFont = Typeface.createFromFile(rawFontFile)
            } catch (t: Throwable) {
                t.printStackTrace()
                rawFontFile.delete()
            }
        } else {
            rawFont = loadAssetTypeface()

        }
        return rawFont
    }

    /**
     * 从assets中获取字体
     */
    private fun loadAssetTypeface(): Typeface? {
        // Takes the first .ttf listed under bundle/raw; a listing or font error is recorded and
        // null is returned.
        var typeface: Typeface? = null
        try {
            val bundleFiles = FFApplication.instance.assets.list("bundle/raw")
            for (fName in bundleFiles) {
                if (fName.endsWith(".ttf")) {
                    typeface = Typeface.createFromAsset(FFApplication.instance.assets, "bundle/raw/" + fName)
                    break
                }
            }
        } catch (t: Throwable) {
            Crashlytics.recordException(t)
        }

        return typeface

    }

    /**
     * 加载业务代码
     *
     * @param bundleItem 配置项
     * @return bundle是否加载成功
     */
    private fun loadBundle(bundleItem: ConfigItem): Boolean {

        // Returns false when the React context has not started being created; a one-shot listener
        // then loads the script once the context is ready and removes itself. Because the caller
        // stores false in bundleLoadedStates, a later loadBundle(name) call tries again.
        if (bundledEnabled && PreferenceStorageUtils.getInstance().isDevSupport) {
            //连接server的时候，不需要加载bundle文件
            return true
        }
        val reactInstanceManager = FFApplication.instance.reactNativeHost.reactInstanceManager
        return if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext) {
                    loadBundleScript(reactInstanceManager, bundleItem)
                    reactInstanceManager.removeReactInstanceEventListener(this)
                }
            })
            false
        } else {
            loadBundleScript(reactInstanceManager, bundleItem)
        }
    }

    /**
     * Example: appVersion "1.2", env "prod" and version "7" give the bundle version "1.2-prod-v7",
     * logged together with brand and model.
     */
    private fun reportDeviceInfo() {
        val deviceName = Build.BRAND + " " + Build.MODEL

        val env = workingConfig.env
        val appVersion = workingConfig.appVersion
        val version = workingConfig.version

        val bundleVersion = "$appVersion-$env-v$version"

        val fireBaseBundle = Bundle()
        fireBaseBundle.putString("device", deviceName)
        fireBaseBundle.putString("bundleVersion", bundleVersion)

        Crashlytics.logEvent2("Android-INFO", fireBaseBundle)

    }

    /**
     * Every entry under the root bundle directory whose name is not currentAppVersion is deleted
     * recursively, files as well as folders; any error is only printed.
     */
    private fun deleteOldVersionFolders() {
        try {
            val currentAppVersion = "8.0.5".replace("d", "")

            val sb = RNBundleUtils.rootDir
            // Drops the last character of the rootDir string before opening it as a directory.
            val rootDirPath = sb.substring(0, sb.length - 1)
            val rootDir = File(rootDirPath)
            if (rootDir.exists()) {
                val subDirs = rootDir.listFiles()
                for (subDir in subDirs) {
                    if (subDir.name != currentAppVersion) {
                        FileUtil.deleteRecursively(subDir)
                    }
                }

            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * Uses reflection on ReactFontManager's private mFontCache map and its inner FontFamily class
     * to register one typeface for NORMAL, BOLD and ITALIC under iconfontMd5. Only the listed
     * reflection exceptions are caught; others, such as a ClassCastException at the map cast,
     * propagate to applyConfig.
     */
    @Suppress("UNCHECKED_CAST")
    private fun injectFontFamily() {

        try {
            val instance = ReactFontManager.getInstance()
            val field = ReactFontManager::class.java.getDeclaredField("mFontCache")
            field.isAccessible = true
            val obj = field.get(instance) as HashMap<String, Any>
            val fontFamilyClazz = Class.forName("com.facebook.react.views.text.ReactFontManager\$FontFamily")
            val defaultCon = fontFamilyClazz.getDeclaredConstructor()
            defaultCon.isAccessible = true
            val familyObj = defaultCon.newInstance()
            val rawTypeFace = getIconTypeface()
            val setType = fontFamilyClazz.getMethod("setTypeface", Int::class.javaPrimitiveType, Typeface::class.java)
            setType.invoke(familyObj, android.graphics.Typeface.NORMAL, rawTypeFace)
            setType.invoke(familyObj, android.graphics.Typeface.BOLD, rawTypeFace)
            setType.invoke(familyObj, android.graphics.Typeface.ITALIC, rawTypeFace)
            obj[iconfontMd5] = familyObj
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

    }

    fun getBundleItem(componentName: String): ConfigItem? {
        return bundleItems[componentName]
    }

    /**
     * Returns the item's bundleRefPath, or null when the name is unknown.
     */
    fun getBundlePath(componentName: String): String? {
        return if (bundleItems.containsKey(componentName)) {
            bundleItems[componentName]!!.bundleRefPath
        } else null
    }


    /**
     * Unknown names are queued in pendingMandatoryBundles and answer false. A name plus MD5
     * already marked true returns true without loading; a false result is stored and retried on
     * the next call, so a deferred load is attempted again.
     */
    fun loadBundle(componentName: String): Boolean {
        if (!bundleItems.containsKey(componentName)) {
            pendingMandatoryBundles.add(componentName)
            return false
        }
        val bundleItem = bundleItems[componentName]
        if (bundleItem == null) {
            return false
        } else {
            val md5 = bundleItem.bundleMD5
            val key = componentName + md5
            if (bundleLoadedStates.containsKey(key) && bundleLoadedStates[key]!!) {
                //如果已加载成功，则不做任何操作
                return true
            }
            val result = loadBundle(bundleItem)
            bundleLoadedStates[key] = result
            return result
        }

    }

    fun hasBundle(componentName: String): Boolean {
        return bundleItems[componentName] != null
    }

    /**
     * In asset mode the path is rebuilt from the bundle name; in file mode bundleRefPath is passed
     * as both the file to read and its source URL.
     */
    fun loadBundleScript(reactInstanceManager: ReactInstanceManager, configItem: ConfigItem): Boolean {
        val scriptType = scriptType
        val catalystInstance = RNScriptLoadUtil.getCatalystInstance(reactInstanceManager)
        //根据脚本类型从assets或文件加载
        return if (scriptType == BaseReactNativeActivity.ScriptType.ASSET) {
            val bundlePath = "bundle/index." + configItem.name + ".jsbundle"
            RNScriptLoadUtil.loadScriptFromAssetsOnce(FFApplication.instance, catalystInstance, bundlePath, false)
        } else {
            RNScriptLoadUtil.loadScriptFromFileOnce(configItem.bundleRefPath, catalystInstance, configItem.bundleRefPath, false)
        }
    }


    /**
     * Runs the task on the calling thread at once when ready, otherwise queues it for
     * runPendingTasks.
     */
    fun runWhenReady(runnable: Runnable) {
        if (ready) {
            runnable.run()
        } else {
            pendingRunnables.add(runnable)
        }
    }

    /**
     * Clears every recorded load result together with RNScriptLoadUtil's loaded-script records, so
     * each bundle's next loadBundle call runs its script again.
     */
    fun reset() {
        bundleLoadedStates.clear()
        RNScriptLoadUtil.clearLoadedScripts()
    }

    /**
     * 执行pending的任务
     */
    fun runPendingTasks() {
        // Does nothing while ready is false, so isReady must be set before calling it. A queued
        // task that calls runWhenReady runs its new task immediately, because ready is already
        // true, instead of adding it to the list being iterated.
        if (ready) {
            for (runnable in pendingRunnables) {
                runnable.run()
            }
            pendingRunnables.clear()
        }

    }

    /**
     * Returns true at once when the stored item equals the target under ConfigItem's equals.
     * Otherwise the update is accepted only if the file at the target's bundleRefPath exists. An
     * existing item is changed in place, so ConfigItem objects already returned by getBundleItem
     * see the new path, MD5 and uri.
     */
    fun updateBundle(targetItemBundle: ConfigItem): Boolean {
        val bundleName = targetItemBundle.name
        val bundleItem = bundleItems[bundleName]
        if (bundleItem == targetItemBundle) {
            //相同条目, 不重复更新
            return true
        }
        //是否顺利下载bundle
        return if (File(targetItemBundle.bundleRefPath).exists()) {
            if (bundleItem == null) {
                bundleItems[bundleName] = targetItemBundle
            } else {
                bundleItem.bundleRefPath = targetItemBundle.bundleRefPath
                bundleItem.bundleMD5 = targetItemBundle.bundleMD5
                bundleItem.uri = targetItemBundle.uri
            }
            val key = bundleName + targetItemBundle.bundleMD5
            // Clearing the state under the new name plus MD5 makes the next loadBundle call run
            // the new file instead of reporting a cached result.
            bundleLoadedStates.remove(key)
            RNScriptLoadUtil.removeLoadedScript(targetItemBundle.bundleRefPath)
            //如果是必须更新的，则进行通知
            if (targetItemBundle.mandatory || pendingMandatoryBundles.contains(bundleName)) {
                // The mandatory flag is cleared on the target before the event, so applying the
                // same item again does not post a second event.
                targetItemBundle.mandatory = false
                EventBus.getDefault().post(UpdateBundleEvent(targetItemBundle))
                pendingMandatoryBundles.remove(bundleName)
            }
            true
        } else {
            false
        }

    }

    fun reportLaunch() {
        StatAddEventUtil.reportRnLoad("launch", workingConfig.version)
    }

    /**
     * 尝试应用ConfigInfo
     */
    fun tryApplyConfig(configInfo: ConfigInfo): Boolean {
        // applyConfig always returns true, so the result equals the verification result.
        return if (verifyConfig(configInfo)) {
            applyConfig(configInfo, true)
        } else {
            false
        }
    }

    /**
     * Checks, stopping at the first failure: the font MD5 is set, raw/<md5>.ttf exists in the
     * config's version directory, and its MD5 matches; then for each bundle except platform, its
     * file exists, its MD5 matches when one is given, and buzplatform's text contains the font
     * reference. Each failure reports a state event and returns false.
     */
    private fun verifyConfig(configInfo: ConfigInfo): Boolean {
        val fontMd5 = configInfo.iconfontMd5
        if (TextUtils.isEmpty(fontMd5)) {
            lastErrorMessage = "字体配置缺失"
            try {
                StatAddEventUtil.reportRnState("fontConfigNotExist", null, configInfo.version, null, currentRnVersion)
            } catch (e: Exception) {
            }
            return false
        } else {
            //检查本地是否存在字体文件
            val versionDir = RNBundleUtils.getVersionDir(configInfo)
            val rawFontFile = File(versionDir, "raw/" + fontMd5 + ".ttf")
            if (!rawFontFile.exists()) {
                lastErrorMessage = "字体文件不存在"
                StatAddEventUtil.reportRnState("fontNotExist", null, configInfo.version, null, currentRnVersion)
                return false
            } else if (!fontMd5.equals(MDFive.md5ForFile(rawFontFile), ignoreCase = true)) {
                lastErrorMessage = "字体MD5错误"
                StatAddEventUtil.reportRnState("fontMd5CheckFail", null, configInfo.version, null, currentRnVersion)
                return false
            }

        }
        var filePath: String
        var bundleFile: File

        for (item in configInfo.bundles) {
            if (item.name == "platform") {
                continue
            }
            filePath = item.bundleRefPath
            //检查文件是否存在
            bundleFile = File(filePath)
            if (!bundleFile.exists()) {
                //Bundle文件不存在, 可能是非法的Config信息
                lastErrorMessage = "bundle文件不存在" + item.name
                StatAddEventUtil.reportRnState("bundleNotExist", null, configInfo.version, null, currentRnVersion)
                return false
            } else {
                //判断文件的MD5 与config中的md5是否是一致的
                val md5 = item.bundleMD5
                if (md5 != null) {
                    if (!RNBundleUtils.isFileMd5Valid(bundleFile, md5)) {
                        StatAddEventUtil.reportRnState("bundleMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                        return false
                    }
                }

                if (item.name == "buzplatform") {
                    try {
                        //检查bundle文件当中是否存在该md5
                        val sb = StringBuilder()
                        // Example: font MD5 "ab12" gives the search text 'ab12','ab12.ttf', which
                        // must appear word for word in the buzplatform bundle.
                        sb.append("'").append(fontMd5).append("'").append(",").append("'").append(fontMd5).append(".ttf").append("'")
                        val strMd5 = sb.toString()
                        val inputStream = FileInputStream(bundleFile)
                        // The whole buzplatform file is read into memory as UTF-8 text; any read
                        // error counts as a font mismatch.
                        val buff = ByteArray(inputStream.available())
                        inputStream.read(buff)
                        inputStream.close()
                        val str = String(buff, Charsets.UTF_8)
                        if (!str.contains(strMd5)) {
                            lastErrorMessage = "字体MD5与buzplatform不一致"
                            StatAddEventUtil.reportRnState("fontMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                            return false
                        }
                    } catch (throwable: Throwable) {
                        lastErrorMessage = "字体MD5与buzplatform不一致"
                        StatAddEventUtil.reportRnState("fontMd5NotMatch", null, configInfo.version, null, currentRnVersion)
                        return false
                    }

                }
            }

        }

        return true
    }

    /**
     * Returns a config only when its stored appVersion equals the value below, its env equals the
     * current environment and verifyConfig passes. An env mismatch, a failed verification or a
     * parse error clears the saved path so later starts go straight to assets; an app version
     * mismatch returns null and keeps the path.
     */
    private fun loadConfigFromFile(latestPath: String?): ConfigInfo? {
        if (latestPath != null) {
            val configFile = File(latestPath)
            if (configFile.exists()) {
                //尝试加载之前的配置信息
                try {
                    val inputStream = FileInputStream(configFile)
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    inputStream.close()
                    val jsonStr = String(buffer, Charsets.UTF_8)
                    val gson = Gson()
                    val configInfo = gson.fromJson(jsonStr, ConfigInfo::class.java)
                    //判断当前的App版本号,如果ConfigFile的版本号不一致,则直接使用Assets文件
                    val currentAppVersion = "8.0.5".replace("d", "")
                    if (currentAppVersion != configInfo.appVersion) {
                        return null
                    } else {
                        //判断历史配置信息bundle环境既网络环境一致
                        val env = PreferenceStorageUtils.getInstance().rnNativeEnvironment.toLowerCase()
                        if (configInfo.env == env) {
                            if (verifyConfig(configInfo)) {
                                return configInfo
                            } else {
                                PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", "")
                            }
                        } else {
                            //网络环境不一致
                            PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", "")
                        }

                    }

                } catch (e: Exception) {
                    PreferenceUtils.getInstance().setStringAsync("prefLatestConfigPath", "")
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    //删除旧版本的目录

    private fun scheduleCleanup() {
        // Runs the folder cleanup on a background thread so startup does not wait for recursive
        // deletes.
        ThreadUtils.runOnBackgroundThread(Runnable { this@RNBundleManager.deleteOldVersionFolders() })
    }

    /**
     * Prepends an entry with the last error message and current time, then copies at most
     * MAX_ROLLBACK_ENTRIES - 1 older entries after it. Example: stored [A, B, C] becomes [new, A,
     * B]. Text that cannot be parsed as a JSON array is treated as an empty history.
     */
    private fun recordRollbackHistory() {
        try {
            val jsonStr = FileUtil.readCacheFile(ROLLBACK_HISTORY)
            var historyArr: JSONArray? = null
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    historyArr = JSONArray(jsonStr)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

            }

            if (historyArr == null) {
                historyArr = JSONArray()
            }
            val newObj = JSONObject()
            var mills = System.currentTimeMillis()
            newObj.put("reason", "理由：$lastErrorMessage")
            newObj.put("timeStamp", mills)
            val newHistoryArr = JSONArray()
            newHistoryArr.put(0, newObj)
            var length = historyArr!!.length()
            for (i in 0 until length) {
                val obj = historyArr.optJSONObject(i)
                if (i >= MAX_ROLLBACK_ENTRIES - 1) {
                    break
                }
                newHistoryArr.put(i + 1, obj)
            }
            FileUtil.saveToCacheFile(newHistoryArr.toString(), ROLLBACK_HISTORY)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * 判断是否需要进行资源更新
     */
    fun needsUpdate(configInfo: ConfigInfo): Boolean {
        //判断是否需要进行版本更新
        //1. 如果使用assets目录,则不进行更新
        if (useAssetScript) {
            // Asset mode is set only by a failed asset copy, so that process never takes a
            // downloaded config.
            return false
        }
        //标识事否存在新的bundle文件
        //判断是否存在新的buz-platform
        val buzplatformBundle = bundleItems["buzplatform"]
        for (item in configInfo.bundles) {
            if (item.name != "buzplatform") {
                continue
            }
            val bundleMd5 = item.bundleMD5
            if (bundleMd5 != buzplatformBundle!!.bundleMD5) {
                //存在更新
                //需要进行更新BuzPlatform
                configInfo.sync = true
            }
            break
        }

        //2. 网络环境是否保持一致, 正式环境/测试环境
        if (configInfo.env != PreferenceStorageUtils.getInstance().rnNativeEnvironment.toLowerCase()) {
            //RN 测试环境更新设置不一致, 则放弃更新
            return false
        }

        //3. 判断当前与远程配置版本号是否一致
        val currentMainVersion = AppUtils.getVersionName()
        //APP的版本号与配置信息中的版本号一致时,比较RN版本号
        return if (currentMainVersion != configInfo.appVersion) {
            // Reached when the app version differs; otherwise RN versions are compared as
            // integers, e.g. current "12" and remote "13" give true, and a non-numeric version
            // throws NumberFormatException.
            false
        } else workingConfig.version.toInt() < Integer.parseInt(configInfo.version)
    }
}
