/*
 * Checks a remote config for newer React Native bundles, downloads the bundles that changed,
 * unzips them, merges any bundle or font patches, and then applies and saves the new config.
 * checkUpdate sends the request, onConfigResponse reads the response, applyNetworkConfig sets the
 * download settings, handleConfigInfo picks the changed bundles, an optional total-bundle download
 * runs, and per-bundle tasks then run on a thread pool. Each task's downloadBundle unzips and
 * verifies its archive and reports back through DownloadCallback, which counts finished bundles on
 * a latch until finishUpdate runs. The shared updating flag allows only one run at a time and is
 * cleared on every path that ends a run. Failures are posted to EventBus as BundleFailEvent.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint
import android.text.TextUtils

import club.daltelio.FFApplication
import club.daltelio.baselibrary.AppManager
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.AppUtils
import club.daltelio.baselibrary.utils.CloseableUtils
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.utils.NetWorkUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.utils.logException as logExceptionMessage
import club.daltelio.rn.update.event.BundleFailEvent
import club.daltelio.rn.update.jbsdiff.Patch
import club.daltelio.rn.update.model.BundleConfig
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.rn.update.service.IConfigJsonService
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.RNConfig
import club.daltelio.ui.login.model.RNUpdateConfig
import club.daltelio.utils.FileUtil
import club.daltelio.utils.MDFive

import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.yy.android.library.kit.util.toast.T

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.greenrobot.eventbus.EventBus

/**
 * A process-wide singleton whose fields are read and written by network callbacks and by pool
 * threads during a run.
 */
object RNUpdateManager {
    /**
     * Volatile because pool threads read it in createDownloadTask; once it is false, queued
     * download and retry tasks do nothing.
     */
    @Volatile
    private var updating = false

    /**
     * True while a full font download, requested after a failed font patch, is still pending;
     * while it is true, the latch reaching zero does not finish the update.
     */
    private var fontChanged = false
    /**
     * The four nullable settings below stay null until a config sets them, and their getters then
     * fall back to 5 retries, 50 KiB, HTTP/2 on and a timeout of 10.
     */
    private var retryNum: Int? = null
    private var downloadBufferSize: Int? = null
    private var useHttp2: Boolean? = null
    private var timeout: Long? = null
    private var useS3 = false
    private var executor: ThreadPoolExecutor? = null
    /**
     * Reset to 0 when an update starts and sent in the update_finish report.
     */
    private var downloadBytes: Long = 0
    private var bundleCount: Int = 0

    /**
     * Seconds between automatic checks; null means 10, and a successful update sets it to 300.
     */
    private var checkInterval: Int? = null
    private var lastCheckTime: Long = 0 // 上次检查升级的时间

    /**
     * Reads the stored system config JSON; if parsing yields null, every field stays null and the
     * getter defaults apply.
     */
    init {
        val systemConfig = PreferenceStorageUtils.getInstance().systemConfig
        val config = JsonUtil.getInstance().parseJson(systemConfig, Config::class.java)
        retryNum = config?.rnUpdateRetryNum
        applyNetworkConfig(config?.rnConfig)
        checkInterval = config?.rnUpdateInterval
    }

    // 以下两项在init之后初始化，会覆盖init中设置的值
    private var startTime: Long = -1
    /**
     * Because this initializer runs after init, a useTotal from the stored config is replaced by
     * true until a server response calls applyNetworkConfig again.
     */
    private var totalBundleEnabled = true

    /**
     *
     * 检查更新
     */
    fun checkUpdateDefault() {
        // Non-test path, so the check interval throttle applies.
        checkUpdate(false)
    }

    @SuppressLint("CheckResult")
    fun checkUpdate(isTest: Boolean) {
        // Guard order: auto update disabled, a run already in progress, then the throttle, which
        // test calls skip.
        if (!RNBundleUtils.isAutoUpdateEnabled()) {
            return
        }
        if (updating) {
            return
        }
        // Example: with the default interval of 10, a second call 9,000 ms after the last one
        // returns here.
        if (!isTest && System.currentTimeMillis() - lastCheckTime < getCheckInterval() * 1000) {
            return
        }
        // The time is recorded before the request, so a failed request also starts a new throttle
        // window.
        lastCheckTime = System.currentTimeMillis()
        updating = true
        // The namespace is the staging version unless the native environment is "production" in
        // any letter case, which forces "prime".
        var namespace = PreferenceStorageUtils.getInstance().rnStagingVersion
        val rnEnvironment = PreferenceStorageUtils.getInstance().rnNativeEnvironment
        if ("production" == rnEnvironment.toLowerCase()) {
            namespace = "prime"
        }

        val paramMap = HashMap<String, Any>()
        paramMap["appVersion"] = AppUtils.getVersionName()
        paramMap["type"] = 0
        paramMap["needPatch"] = PreferenceStorageUtils.getInstance().isRnUpdateNeedPatch
        paramMap["nameSpace"] = namespace
        paramMap["rnVersion"] = RNBundleManager.currentRnVersion
        paramMap["grayScale"] = RNBundleUtils.resetGrayScale()
        val reqUrl = RNBundleUtils.configUrl
        val retrofit = BaseRetrofit.getRetrofit()
        val iService = retrofit.create(IConfigJsonService::class.java)
        val configJsonObservable = iService.getConfigJson(reqUrl, paramMap)
        // RxJava retry(3) resubscribes up to three more times after an error; only an error that
        // remains after those retries reaches onUpdateError.
        configJsonObservable.retry(3).subscribe(
                { response ->
                    onConfigResponse(response)
                }, { e -> onUpdateError(e) })
    }

    /**
     * Clears updating so that a later check can start, and posts a fail event that carries no
     * bundle name.
     */
    private fun onUpdateError(e: Throwable) {
        e.printStackTrace()
        updating = false
        postBundleFail()
    }

    /**
     * Proceeds only on code 200 with a non-null rn field; a null response or any other code clears
     * updating and posts a failure.
     */
    private fun onConfigResponse(response: BaseResponse<BundleConfig>?) {
        if (response == null) {
            updating = false
            postBundleFail()
            return
        }
        if (response.code == 200 && response.body.rn != null) {
            // rnAndroidConfig is an optional JSON string; when present, it replaces the network
            // settings before the bundles are handled.
            if (response.body.rnAndroidConfig != null) {
                //更新RN的网络配置
                val config = Gson().fromJson(response.body.rnAndroidConfig, RNConfig::class.java)
                applyNetworkConfig(config)
            }

            val info = Gson().fromJson(response.body.rn, ConfigInfo::class.java)
            info.fixJsBundlePath()
            handleConfigInfo(info)
        } else {
            updating = false
            postBundleFail()
        }
    }

    /**
     * 应用网络相关配置
     */
    private fun applyNetworkConfig(config: RNConfig?) {
        if (config != null) {
            // Chooses the settings block by network type string; any type other than these four
            // uses configDefault.
            val networkConfig: RNUpdateConfig = when (NetWorkUtils.getNetworkType(FFApplication.instance)) {
                "4G" -> {
                    config.config4g
                }
                "3G" -> {
                    config.config3g
                }
                "2G" -> {
                    config.config2g
                }
                "Wifi" -> {
                    config.configWifi
                }
                else -> {
                    config.configDefault
                }
            }
            // A size of 0 or less falls back to 51,200 bytes (50 * 1024).
            downloadBufferSize = if (networkConfig.size > 0) networkConfig.size else 50 * 1024
            timeout = networkConfig.timeout
            useHttp2 = networkConfig.h2
            totalBundleEnabled = networkConfig.useTotal
            useS3 = networkConfig.s3
        }
    }

    private fun handleConfigInfo(info: ConfigInfo) {
        // If no update is needed, or nothing has changed, only updating is cleared and no event is
        // posted.
        if (RNBundleManager.needsUpdate(info)) {
            //开始升级时的时间点
            startTime = System.currentTimeMillis()
            downloadBytes = 0
            val sortedBundles = filterChangedBundles(info.bundles)
            bundleCount = sortedBundles.size
            if (bundleCount == 0) {
                updating = false
                return
            }
            StatAddEventUtil.reportRnLoad("update_start", info.version, 0, 0, RNBundleManager.currentRnVersion)
            // The total bundle is used only when the config provides one and the setting allows
            // it; either outcome of that download then continues with per-bundle downloads.
            if (info.totalBundle != null && isTotalBundleEnabled()) {
                downloadTotalBundle(info, sortedBundles)
            } else {
                downloadSingleBundles(info, sortedBundles)
            }
        } else {
            updating = false
        }
    }

    /**
     * Keeps config order and marks a bundle as changed when its bundleMD5 differs from the local
     * item (a missing local item compares as null), when a patch item's targetZipMD5 or a full
     * item's md5 differs from the local md5, or when the file at bundleRefPath fails its md5
     * check.
     */
    private fun filterChangedBundles(bundles: List<ConfigItem>): List<ConfigItem> {
        val dirtyBundles = mutableListOf<ConfigItem>()
        bundles.forEach {
            val bundleItem = RNBundleManager.getBundleItem(it.name)
            if (bundleItem?.bundleMD5 != it.bundleMD5) {
                dirtyBundles.add(it)
            } else if (it.patch && it.targetZipMD5 != bundleItem?.md5) {
                dirtyBundles.add(it)
            } else if (!it.patch && it.md5 != bundleItem?.md5) {
                dirtyBundles.add(it)
            } else if (!RNBundleUtils.isFileMd5Valid(File(it.bundleRefPath), it.bundleMD5 ?: "")) {
                dirtyBundles.add(it)
            }
        }

        return dirtyBundles
    }


    private fun postBundleFail() {
        EventBus.getDefault().post(BundleFailEvent())
    }

    /**
     * 按单个bundle下载
     */
    private fun downloadSingleBundles(info: ConfigInfo, bundles: List<ConfigItem>) {
        // Retry counts are keyed by bundle name and exist only for this run.
        val retryCountMap = ConcurrentHashMap<String, Int>()
        if (executor == null) {
            // The pool is created only on the first run and then reused; with core threads allowed
            // to time out, idle threads end after 30 seconds.
            executor = ThreadPoolExecutor(minOf(bundles.size, 10), bundles.size, 30, TimeUnit.SECONDS, LinkedBlockingDeque())
            executor?.allowCoreThreadTimeOut(true)
        }
        // One count for each changed bundle; the font item is not in the list, so its completion
        // does not count down.
        val latch = CountDownLatch(bundles.size)
        val callback = object : DownloadCallback {
            override fun downloadFont() {
                // Builds a non-patch item from the font's name, md5 and uri and downloads it on
                // the pool with this same callback.
                val font = info.font
                val configItem = ConfigItem(font.name, false, font.md5, null, false, "", "", font.uri, null)
                executor?.execute(Runnable {
                    downloadBundle(info, configItem, this)
                })
            }

            override fun onBundleComplete(configItem: ConfigItem) {
                // When the config is not sync, each bundle is applied as soon as it completes, and
                // a failure posts a named event but still counts down. When it is sync, bundles
                // are applied together through tryApplyConfig in finishUpdate.
                if (!info.sync) {
                    if (!RNBundleManager.updateBundle(configItem)) {
                        postFailEvent(configItem.name)
                    }
                }
                val job = bundles.firstOrNull {
                    it.name == configItem.name
                }
                // The countdown and the read of the count happen under one lock, so the thread
                // whose countdown reaches zero reads 0; completions for items outside the list,
                // such as the font, only read the count.
                val remaining = synchronized(latch) {
                    if (job != null) {
                        latch.countDown()
                    }
                    latch.count
                }
                // Finishes only when every bundle is counted and no font download is pending; a
                // font completing last also sees 0 here.
                if (remaining == 0L && !fontChanged) {
                    finishUpdate(info)
                    updating = false
                    if (AppManager.isDebugEnabled()) {
                        T.showLong("RN upgrade success!!!")
                    }
                }
            }

            // Retries only while the device is online and under the limit. For example, with
            // retryNum null the limit is 5, so the sixth failure of a bundle gives up.
            override fun onError(bundle: ConfigItem, usePatch: Boolean) {
                val name = bundle.name
                var retryCount = retryCountMap[name] ?: 0
                val connected = NetWorkUtils.isNetworkConnected(FFApplication.instance)
                if (!connected) {
                    StatAddEventUtil.reportRnState("networkOffline", bundle.name, info.version,
                        fromVersion = RNBundleManager.currentRnVersion)
                }
                if (connected && retryCount < getRetryNumValue()) {
                    retryCount++
                    retryCountMap[name] = retryCount
                    // usePatch is passed through so that the retry task can switch a failed patch
                    // to the full zip.
                    executor?.execute(createDownloadTask(info, bundle, this, usePatch))
                } else {
                    // Giving up posts a generic failure when the config is sync and a named one
                    // otherwise, then clears updating so queued tasks skip their work.
                    if (info.sync) {
                        postBundleFail()
                    } else {
                        postFailEvent(bundle.name)
                    }
                    updating = false
                }
            }
        }
        bundles.forEach {
            executor?.execute(createDownloadTask(info, it, callback, false))
        }
    }

    private fun postFailEvent(msg: String) {
        val event = BundleFailEvent()
        // Sets retryCount to 2 and carries the bundle name as the message.
        event.retryCount = 2
        event.errorMessage = msg
        EventBus.getDefault().post(event)
    }

    /**
     * The Runnable checks updating when it runs, not when it is queued, so tasks queued before a
     * give-up do nothing.
     */
    private fun createDownloadTask(info: ConfigInfo, bundle: ConfigItem, callback: DownloadCallback, usePatch: Boolean) = Runnable {
        if (updating) {
            // Rewrites the shared item in place to its full zip. For example, name "home" with
            // targetZipMD5 "abc" becomes uri "index.home.jsbundle.abc.zip". finishUpdate later
            // sees patch as false for this item.
            if (usePatch && bundle.patch) {
                //使用全量包重试
                bundle.md5 = bundle.targetZipMD5
                bundle.uri = "index." + bundle.name + ".jsbundle." + bundle.targetZipMD5 + ".zip"
                bundle.bundleRefPath = RNBundleUtils.getBundlePath(info, bundle)
                bundle.patch = false
            }
            downloadBundle(info, bundle, callback)
        }
    }

    /**
     * 全量下载
     */
    private fun downloadTotalBundle(info: ConfigInfo, bundles: List<ConfigItem>) {
        val callback = object : TotalBundleDownloadCallback {
            override fun onFailure(noNet: Boolean) {
                downloadSingleBundles(info, bundles)
            }

            override fun onSuccess() {
                downloadSingleBundles(info, bundles)
            }
        }
        RNTotalBundleMultiThreadDownload(info, getDownloadBufferSize(), getTimeout(), isUseHttp2(),
            isUseS3(), callback).download()
    }

    /**
     * The zip lives at versionDir/uri. A file that already matches bundle.md5 is unzipped at once;
     * otherwise RNSingleBundleDownload fetches it and reports to singleBundleCallback.
     */
    private fun downloadBundle(info: ConfigInfo, bundle: ConfigItem, callback: DownloadCallback) {
        val versionDir = RNBundleUtils.getVersionDir(info)
        val absolutePath = versionDir.absolutePath
        val target = File(absolutePath, bundle.uri)

        val singleBundleCallback = object : DownloadCallback {
            // Download errors are reported and forwarded with usePatch false, so the retry
            // downloads the same item unchanged.
            override fun onError(configItem: ConfigItem, usePatch: Boolean) {
                StatAddEventUtil.reportRnState("downloadException", configItem.name, info.version,
                    fromVersion = RNBundleManager.currentRnVersion)
                callback.onError(configItem, false)
            }

            override fun downloadFont() {
                callback.downloadFont()
            }

            override fun onBundleComplete(configItem: ConfigItem) {
                // 解压完成后置为true，之后的异常不再上报downloadFail
                var unzipFinished = false
                try {
                    val fileInput = FileInputStream(target)
                    val input = ZipInputStream(fileInput)
                    var entry: ZipEntry? = input.nextEntry
                    var patchFontResult: Boolean? = null
                    var fontModify = false
                    var patchBundleResult: Boolean? = null
                    while (entry != null) {
                        val path = entry.name
                        if (!entry.isDirectory) {
                            // Entry names are resolved against the version directory, and any
                            // canonical path outside it, such as "../x", throws; the catch below
                            // then calls onError with usePatch true.
                            val newFile = File("$absolutePath${File.separator}$path")
                            val basePath = versionDir.canonicalPath + File.separator
                            if (!newFile.canonicalPath.startsWith(basePath)) {
                                throw IOException("Zip entry outside target directory: $path")
                            }
                            FileUtil.createFileIfAbsent(newFile)
                            val out = FileOutputStream(newFile)
                            val buffer = ByteArray(1024 * 8)
                            var len = input.read(buffer)
                            while (len != -1) {
                                out.write(buffer, 0, len)
                                out.flush()
                                len = input.read(buffer)
                            }
                            // Dispatch by suffix: files ending in "temp" or "jsbundle" are renamed
                            // to name.bundleMD5.jsbundle, ".ttf" files are checked against the
                            // font md5, "rnFont.ttf.patch" is merged into the font, and any other
                            // ".patch" is merged into the bundle.
                            if (path.endsWith("temp") || path.endsWith("jsbundle")) {
                                //外部设置的bundleMD5
                                val bundleMD5 = configItem.bundleMD5
                                //以md5为文件名
                                newFile.renameTo(File(absolutePath, "${configItem.name}." + bundleMD5 + ".jsbundle"))
                            } else if (path.endsWith(".ttf")) {
                                //下载了ttf字体文件
                                fontModify = checkFontMd5(newFile, path, info, fontModify, configItem)
                            } else if (path.endsWith(".patch")) {
                                //TTF补丁包，bundle的补丁包
                                if (path.endsWith("rnFont.ttf.patch")) {
                                    //下载到了一个TTF的patch包
                                    patchFontResult = synchronizedMergeTtf(newFile, versionDir, info)
                                } else {
                                    //下载到了一个普通的bundle补丁包
                                    patchBundleResult = mergeBundlePatch(configItem, newFile, info.version)
                                }
                            }
                            CloseableUtils.close(out)
                        }
                        entry = input.nextEntry
                    }
                    // Once all entries are processed, the zip is deleted and unzipFinished is set,
                    // so later failures are not reported as downloadFail.
                    CloseableUtils.close(fileInput)
                    CloseableUtils.close(input)
                    target.delete()
                    unzipFinished = true
                    // A bad TTF also removes the bundle file; checkFontMd5 has already deleted it
                    // once.
                    if (fontModify) {
                        deleteBundleFile(configItem)
                    }
                    // A failed font patch marks fontChanged and asks the outer callback to queue a
                    // full font download.
                    if (patchFontResult == false) {
                        fontChanged = true
                        callback.downloadFont()
                    }
                    // null means the zip held no bundle patch and counts as success; false sends
                    // onError with usePatch true, so createDownloadTask switches the retry to the
                    // full zip.
                    if (patchBundleResult != null) {
                        if (patchBundleResult) {
                            callback.onBundleComplete(configItem)
                        } else {
                            //补丁不可用，走重试直接下全量包
                            callback.onError(configItem, true)
                        }
                    } else {
                        //本次没有使用补丁更新bundle，回调成功
                        callback.onBundleComplete(configItem)
                    }
                } catch (e: Throwable) {
                    // Any Throwable during unzipping or patching triggers a retry with usePatch
                    // true; downloadFail is reported only if the failure came before unzipping
                    // finished.
                    try {
                        logException(e)
                        callback.onError(configItem, true)
                    } finally {
                        if (!unzipFinished) {
                            StatAddEventUtil.reportRnState("downloadFail", configItem.name, info.version,
                                fromVersion = RNBundleManager.currentRnVersion)
                        }
                    }
                }
            }
        }
        val fileIsValid = RNBundleUtils.isFileMd5Valid(target, bundle.md5)
        if (fileIsValid) {
            singleBundleCallback.onBundleComplete(bundle)
        } else {
            RNSingleBundleDownload(
                bundle,
                info,
                getTimeout(),
                isUseHttp2(),
                isUseS3(),
                singleBundleCallback
            ).download()
        }
    }

    /**
     * Accepts the TTF when its md5 equals font.ttfMD5, or when the path ends with "<md5>.ttf", for
     * example "raw/abc.ttf" with md5 "abc". Otherwise it marks iconfontMd5 as "error", deletes the
     * bundle file and the TTF, and returns true. On success it returns the flag it was given, so
     * once true the flag stays true for later entries.
     */
    private fun checkFontMd5(newFile: File, path: String, info: ConfigInfo, fontModify: Boolean, configItem: ConfigItem): Boolean {
        var fontModify1 = fontModify
        val fileMd5 = MDFive.md5ForFile(newFile)
        if (info.font?.ttfMD5 != null && fileMd5 == info.font?.ttfMD5) {
            fontChanged = false
            //更新iconfontMd5值
            info.iconfontMd5 = fileMd5
        } else {
            if (path.endsWith("$fileMd5.ttf")) {
                fontChanged = false
                //更新iconfontMd5值
                info.iconfontMd5 = fileMd5
            } else {
                fontModify1 = true
                //TTF的下载的MD5不正确
                info.iconfontMd5 = "error"
                deleteBundleFile(configItem)
                newFile.delete()
            }
        }
        return fontModify1
    }

    private fun deleteBundleFile(configItem: ConfigItem) {
        val file = File(configItem.bundleRefPath)
        if (file.exists()) file.delete()
    }

    /**
     * Applies the patch to raw/<current iconfontMd5>.ttf, writes raw/<target>.ttf.temp, and
     * compares md5 ignoring case. On a match it renames the result to raw/<md5>.ttf, deletes the
     * patch and returns true; a mismatch or an exception returns false.
     */
    private fun synchronizedMergeTtf(patchFile: File, baseDir: File, info: ConfigInfo): Boolean {
        //本地iconfont文件
        val localTtfFile = File(baseDir, "raw/${RNBundleManager.iconfontMd5}.ttf")
        //目标文件的MD5
        val targetTtfMd5 = info.font.ttfMD5
        val targetTtfFile = File(baseDir, "raw/$targetTtfMd5.ttf.temp")
        try {
            //使用patch_file文件，将local_file生成为target_file
            Patch.applyPatch(localTtfFile, targetTtfFile, patchFile)
            val md5 = FileUtils.getFileMD5ToString(targetTtfFile).toLowerCase()
            if (md5.equals(targetTtfMd5, true)) {
                fontChanged = false
                info.iconfontMd5 = md5
                targetTtfFile.renameTo(File(baseDir, "raw/$md5.ttf"))
                patchFile.delete()
                return true
            }
            StatAddEventUtil.reportRnState("mergeTTFPatchFail", info.version,
                fromVersion = RNBundleManager.currentRnVersion)
            targetTtfFile.delete()
        } catch (e: Exception) {
            logException(e)
        }
        return false
    }

    /**
     * Patches the currently installed bundle into bundleRefPath.temp and renames it to
     * bundleRefPath only when the lowercased md5 equals bundleMD5. A missing base file, a mismatch
     * or an exception returns false, which leads to a full-zip retry.
     */
    private fun mergeBundlePatch(bundleItem: ConfigItem, patch: File, version: String): Boolean {
        val local = getOriginalBundleFile(bundleItem)
        if (local == null) {
            StatAddEventUtil.reportRnState("getBundleFail", bundleItem.name, version,
                fromVersion = RNBundleManager.currentRnVersion)
            return false
        }
        val targetPath = "${bundleItem.bundleRefPath}.temp"
        val targetFile = File(targetPath)
        try {
            Patch.applyPatch(local, targetFile, patch)
            val md5 = FileUtils.getFileMD5ToString(targetFile)
            if (md5.toLowerCase() == bundleItem.bundleMD5) {
                targetFile.renameTo(File(bundleItem.bundleRefPath))
                return true
            }
            targetFile.delete()
            StatAddEventUtil.reportRnState("mergePatchFail", bundleItem.name, version,
                fromVersion = RNBundleManager.currentRnVersion)
            logExceptionMessage("写完整的bundle文件后md5不一致，组件：${bundleItem.name} " +
                "路径：$targetPath md5:$md5")
        } catch (e: Exception) {
            targetFile.delete()
            StatAddEventUtil.reportRnState("patchFailed", bundleItem.name, version, mapOf("error" to e.toString()),
                RNBundleManager.currentRnVersion)
            logExceptionMessage("patch失败，组件：${bundleItem.name} 路径：$targetPath")
        }
        return false
    }

    /**
     * Returns null, after logging the reason, when no path is known for the bundle or the file at
     * that path does not exist.
     */
    private fun getOriginalBundleFile(bundleItem: ConfigItem): File? {
        val bundleFile = RNBundleManager.getBundlePath(bundleItem.name)
        if (bundleFile != null) {
            var file = File(bundleFile)
            if (file.exists()) {
                return file
            }
            logExceptionMessage("原组件路径对应的文件不存在，组件：${bundleItem.name} 路径：$bundleFile")
        } else {
            logExceptionMessage("找不到原组件的路径，组件：${bundleItem.name}")
        }
        return null
    }

    /**
     * An empty iconfontMd5, meaning no font was verified in this run, keeps the current font md5.
     */
    private fun finishUpdate(info: ConfigInfo) {
        //iconfontMd5为空时，沿用原有的iconfont的md5
        if (TextUtils.isEmpty(info.iconfontMd5)) {
            info.iconfontMd5 = RNBundleManager.iconfontMd5
        }
        val preVer = RNBundleManager.currentRnVersion
        val applyConfig = RNBundleManager.tryApplyConfig(info)
        // Only a config that tryApplyConfig accepts is saved; if writing the file fails, the error
        // is printed and the update still completes.
        if (applyConfig) {
            val prefUtils = PreferenceUtils.getInstance()
            val configFilePath = RNBundleUtils.getConfigFilePath(info)
            try {
                val file = File(configFilePath)
                FileUtil.createFileIfAbsent(file)
                val fos = FileOutputStream(file)
                fos.write(Gson().toJson(info).toByteArray())
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //如果有更新，缩短检查升级的时间之间的间隔
            checkInterval = 300 //300s

            //清理不需要的jsbundle
            val bundles = info.bundles
            //如果更新成功，将补丁升级的md5字段改为targetZipMD5
            bundles.forEach {
                // This runs after the JSON file is written, so the saved file keeps the original
                // md5 values and only the in-memory items change.
                if (it.patch) {
                    it.md5 = it.targetZipMD5
                }
            }
            cleanupOldBundlesAsync(info, bundles)
            //记录当前的bundle版本
            CookieHelper.putCookie("rn_version", info.version)
            CookieHelper.flushCookies()
            prefUtils.setStringAsync("prefLatestConfigPath", RNBundleUtils.getConfigFilePath(info))
            // The duration is in milliseconds since startTime, or -1 if no start time was ever
            // set.
            StatAddEventUtil.reportRnLoad("update_finish", info.version, if (startTime > -1) System.currentTimeMillis() - startTime else -1, downloadBytes, preVer)
        } else {
            postBundleFail()
        }
    }

    /**
     * 异步清理不再需要的jsbundle文件
     * @param info ConfigInfo
     * @param bundles List<ConfigItem>
     */
    private fun cleanupOldBundlesAsync(info: ConfigInfo, bundles: List<ConfigItem>) {
        // On a background thread, deletes the temp directory, then deletes every .jsbundle file in
        // the version directory except the current name.bundleMD5.jsbundle files. For example,
        // "home.old.jsbundle" is deleted while "home.abc.jsbundle" is kept when bundleMD5 is
        // "abc".
        ThreadUtils.runOnBackgroundThread(Runnable {
            cleanTempDir(info)

            val names = HashMap<String, Boolean>()
            bundles.forEach {
                names.put("${it.name}.${it.bundleMD5}.jsbundle", true)
            }

            val versionDir = RNBundleUtils.getVersionDir(info)
            if (versionDir.exists() && versionDir.isDirectory) {
                versionDir.list()?.forEach {
                    if (names[it] == true) {
                        return@forEach
                    }

                    val file = File(versionDir, it)
                    if (it.endsWith("jsbundle") && file.exists() && !file.isDirectory) {
                        file.delete()
                    }
                }
            }
        })
    }

    private fun cleanTempDir(info: ConfigInfo) {
        // Deletes the temp folder inside the version directory together with its contents.
        FileUtils.delete(RNBundleUtils.getVersionDir(info).absolutePath + "/temp")
    }

    /**
     * Lets callers set the run flag from outside; setting it to false also stops queued download
     * tasks.
     */
    fun setUpdating(updating: Boolean) {
        this.updating = updating
    }

    fun setCheckInterval(checkInterval: Int?) {
        this.checkInterval = checkInterval
    }

    fun setRetryNum(retryNum: Int?) {
        this.retryNum = retryNum
    }

    /**
     * Per-bundle events: a request for a full font download, a bundle finished, and a failure
     * whose usePatch flag tells the retry whether to switch a patch item to its full zip.
     */
    interface DownloadCallback {
        fun downloadFont()
        fun onBundleComplete(bundle: ConfigItem)
        fun onError(bundle: ConfigItem, usePatch: Boolean)
    }

    /**
     * Result of the total-bundle download; both outcomes lead to per-bundle downloads.
     */
    interface TotalBundleDownloadCallback {
        fun onSuccess()
        fun onFailure(noNet: Boolean)
    }

    private fun getRetryNumValue(): Int {
        return retryNum ?: 5
    }

    private fun getDownloadBufferSize(): Int {
        return downloadBufferSize ?: 50 * 1024
    }

    private fun getTimeout(): Long {
        // Default timeout of 10 when no config has set one.
        return timeout ?: 10
    }

    private fun isUseHttp2(): Boolean {
        return useHttp2 ?: true
    }

    private fun isUseS3(): Boolean {
        return useS3
    }

    private fun isTotalBundleEnabled(): Boolean {
        return totalBundleEnabled
    }

    private fun getCheckInterval(): Int {
        // Default of 10 seconds between automatic checks.
        return checkInterval ?: 10
    }
}
