/*
 * Maps a requested URL pattern to a routable URL using URD scheme lists loaded from JSON. init
 * reads the JSON from a per-app-version local file, or from the env-specific asset when that file
 * is missing, and passes it to refreshUrdJson. refreshUrdJson replaces the in-memory schemes and
 * rewrites the local file on an IO thread. urlPatternToPath and urlPatternToUrdPathParams scan the
 * same schemes: an exact match on an absolute entry wins at once, otherwise the shortest relative
 * entry whose pattern contains the input is chosen. Every access to schemes holds this parser's
 * monitor, so lookups never see a half-replaced list.
 */
package com.normenia.android.mxcore.urd.parse

import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import com.normenia.android.mxcore.urd.MXUrd
import com.normenia.android.mxcore.urd.core.Debugger.i
import com.normenia.android.mxcore.util.AssetsStringUtils
import com.normenia.android.mxcore.util.MXCoreJSON
import com.normenia.android.mxcore.util.MXCoreJSON.toJSONString
import com.normenia.android.mxcore.util.RouterUtils.getAppVersion
import com.normenia.android.mxcore.util.RouterUtils.readStringFromTxtFile
import com.normenia.android.mxcore.util.RouterUtils.saveStringToTxtFile
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * URD 映射解析
 */
class MXUrdParser {
    companion object {

        // URD 配置文件路径，仅作使用 env 参数
        const val URD_JSON_ASSETS_PATH = "urd%s/urd.json"

        // URD BlockBox 模式 Web 域名，url 中无 https://host 时自动拼接
        const val URD_BLOCK_BOX_DOMAIN = "https://app.mall.example"

        // URD 本地文件存储文件夹路径
        const val URD_LOCAL_FILE_FOLDER_PATH = "/urd%s/"

        /**
         * Created lazily under a lock, so concurrent first callers share one instance.
         */
        @JvmStatic
        val singleton by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MXUrdParser() }
    }

    /**
     * Replaced as a whole by either refreshUrdJson overload, and read or written only while
     * holding this object's monitor.
     */
    private val schemes = ArrayList<MXUrdScheme>()

    /**
     * Absolute URLs and null or empty paths pass through unchanged. Otherwise the domain, a
     * leading "/" if missing, and the query are joined. For example, "goods/list" with "a=1"
     * becomes URD_BLOCK_BOX_DOMAIN + "/goods/list?a=1".
     */
    private fun autoFixBlockBoxPath(
        id: String?, path: String?, urlPatternParams: String?
    ): String? {
        if (path.isNullOrEmpty()) return path
        if (path.contains("://")) {
            return path
        }
        val newPath =
                "$URD_BLOCK_BOX_DOMAIN${if (path.startsWith("/")) path else "/$path"}${if (TextUtils.isEmpty(urlPatternParams)) "" else "?$urlPatternParams"}"
        return newPath
    }

    /**
     * Applies the same rule with MXUrd's default scheme and host: "detail" with "id=3" becomes
     * "<scheme>://<host>/detail?id=3". An empty query adds no "?".
     */
    private fun autoFixNativePagePath(
        path: String?, urlPatternParams: String?
    ): String? {
        if (path.isNullOrEmpty()) return path
        if (path.contains("://")) {
            return path
        }
        val newPath =
                "${MXUrd.getDefaultScheme()}://${MXUrd.getDefaultHost()}${if (path.startsWith("/")) path else "/$path"}${if (TextUtils.isEmpty(urlPatternParams)) "" else "?$urlPatternParams"}"
        return newPath
    }

    /**
     * Keeps env-specific asset and cache folders apart: env "test" gives "_test", and an empty env
     * gives "".
     */
    private fun getEnvPathSuffix(): String {
        val env = MXUrd.getENV()
        return if (TextUtils.isEmpty(env)) {
            ""
        } else {
            "_$env"
        }
    }

    /**
     * 拿到存储 urd.json 的本地文件
     */
    private fun localUrdJsonFile(): File? {
        try {
            // Dots are stripped from the version, so "1.2.3" names "urd_123.json". After an app
            // update the old file is not found, and init falls back to the assets.
            val appVersionStr = getAppVersion(MXUrd.getAppContext()).replace(".", "")
            // Uses the first external files directory. Any exception in this block returns null,
            // and callers then skip the file.
            val fileDir = ContextCompat.getExternalFilesDirs(MXUrd.getAppContext(), null)[0].path
            val folder = "/urd${getEnvPathSuffix()}/"
            val fileDirStr = fileDir + folder
            val dirs = File(fileDirStr)
            if (!dirs.exists()) {
                dirs.mkdirs()
            }
            return File(dirs, "urd_${appVersionStr}.json")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Runs on an IO thread so the caller is not blocked. The old file is deleted before writing,
     * and errors are only printed.
     */
    private fun saveToLocalFile(json: String?) {
        Schedulers.io().scheduleDirect {
            try {
                val file = localUrdJsonFile()
                file?.let {
                    if (it.exists()) {
                        it.delete()
                    }
                    saveStringToTxtFile(it.path, json)
                    // Success is logged only if the file exists after the write.
                    if (it.exists()) {
                        i("MXUrdParser: urd schemes save local file success")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * URD 解析初始化
     */
    @WorkerThread
    @Synchronized
    fun init() {
        var str: String? = null
        //读取本地文件
        val file = localUrdJsonFile()
        // The local copy takes precedence. If it exists but reads empty, the assets are not tried
        // and refreshUrdJson leaves the schemes unchanged.
        if (file != null && file.exists()) {
            str = readStringFromTxtFile(file.path)
            if (!TextUtils.isEmpty(str)) {
                i("MXUrdParser: urd json load from LOCAL FILE success, str = $str")
            }
        } else {
            //读取 Assets 文件
            str = AssetsStringUtils.readStringFromAssetsSync(MXUrd.getAppContext(), String.format(URD_JSON_ASSETS_PATH, getEnvPathSuffix()))
            if (!TextUtils.isEmpty(str)) {
                i("MXUrdParser: urd json load from ASSETS success, str = $str")
            }
        }
        // This also rewrites the local file, even when the JSON just came from it.
        refreshUrdJson(str)
    }

    /**
     * 刷新 URD 映射文件
     */
    fun refreshUrdJson(json: String?) {
        synchronized(this) {
            // Empty input, or JSON that parses to null, keeps the current schemes and writes
            // nothing.
            if (!TextUtils.isEmpty(json)) {
                val list = MXCoreJSON.parseList(json, MXUrdScheme::class.java)
                if (list != null) {
                    schemes.clear()
                    schemes.addAll(list)
                    i("MXUrdParser: urd schemes refresh success, size = ${schemes.size}")
                    // Only JSON that parsed is persisted, and only after the in-memory list has
                    // been swapped.
                    saveToLocalFile(json)
                }
            }
        }
    }

    /**
     * urlPatternToPath 方法提供将 urlPattern ==> path 的能力
     * @param urlPattern 用户输入的 urlPattern
     */
    fun urlPatternToPath(urlPattern: String?): String? {
        synchronized(this) {
            i("MXUrdParser: urlPatternToPath() urlPattern = $urlPattern")
            // The result defaults to the input itself, so an unmatched pattern still goes through
            // the fallback at the end.
            var resultPathStr: String? = urlPattern
            if (!urlPattern.isNullOrEmpty()) {
                //解析完整 url
                var urlWithParams: String
                var urlPathWithoutParams: String
                // Splits the path from the query: "a/b?x=1" gives path "a/b" and query "x=1". Text
                // after a second "?" is dropped.
                if (urlPattern.contains("?")) {
                    val list = urlPattern.split("?")
                    urlPathWithoutParams = list[0]
                    try {
                        urlWithParams = list[1]
                    } catch (e: Exception) {
                        urlWithParams = ""
                        e.printStackTrace()
                    }
                } else {
                    urlWithParams = ""
                    urlPathWithoutParams = urlPattern
                }
                //这一步匹配
                val hitUrdPaths = ArrayList<MXUrdPath>()
                try {
                    for (scheme in schemes) {
                        if (scheme.data == null) continue
                        for (action in scheme.data!!) {
                            if (action.paths == null) continue
                            for (path in action.paths!!) {
                                // Relative entries match when their urlPattern contains the input
                                // path as a substring. All such hits are kept as candidates.
                                if (path._isRelative()) {
                                    //相对路径
                                    if (path.urlPattern != null && path.urlPattern!!.contains(
                                            urlPathWithoutParams
                                        )
                                    ) {
                                        //相对路径匹配上，待定
                                        path._action = action.action
                                        // The action name was just stored on the shared MXUrdPath,
                                        // so the candidate carries it out of the loop.
                                        hitUrdPaths.add(path)
                                        continue
                                    }
                                } else {
                                    //绝对路径严格匹配
                                    if (TextUtils.equals(path.urlPattern, urlPathWithoutParams)) {
                                        // An exact match on an absolute entry discards the
                                        // relative candidates found so far. The throw, caught by
                                        // the empty catch below, exits all three loops at once.
                                        path._action = action.action
                                        hitUrdPaths.clear()
                                        hitUrdPaths.add(path)
                                        throw Throwable("抛异常使得多重循环中断！")
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
                i("MXUrdParser: urlPatternToPath() hitUrdPaths size = ${hitUrdPaths.size}")
                // Ascending length puts the shortest containing pattern first. For input "/goods",
                // "/goods" (6) beats "/goods/detail" (13), and equal lengths keep scan order.
                if (hitUrdPaths.size > 1) {
                    //按照 urlPattern 长度排序
                    hitUrdPaths.sort()
                }
                val hitedPath = hitUrdPaths.firstOrNull()
                // A hit whose action is null leaves the input unchanged.
                if (hitedPath?._action != null) {
                    // A "*" path routes to the entry's own urlPattern instead of to a mapped path.
                    if (TextUtils.equals("*", hitedPath.path)) {
                        resultPathStr = hitedPath.urlPattern
                    } else {
                        val action = hitedPath._action
                        // blockBox and nativePage paths are completed with the request's query.
                        // Any other action returns the configured path verbatim, without the
                        // query.
                        resultPathStr = when (action) {
                            "blockBox" -> {
                                autoFixBlockBoxPath(
                                    hitedPath.id, hitedPath.path, urlWithParams
                                )
                            }

                            "nativePage" -> {
                                autoFixNativePagePath(hitedPath.path, urlWithParams)
                            }

                            else -> {
                                hitedPath.path
                            }
                        }
                    }
                }
                //path 容错处理
                if (!resultPathStr.isNullOrEmpty()) {
                    //处理 path 为相对路径时
                    if (!resultPathStr.contains("://")) {
                        // Results starting with "/" become default-scheme URLs. A query is
                        // appended only when the result has none, so unmatched "/home?x=1" becomes
                        // "<scheme>://<host>/home?x=1". Results such as "home" stay as they are.
                        if (resultPathStr.startsWith("/")) {
                            //兜底
                            resultPathStr = autoFixNativePagePath(
                                resultPathStr, if (resultPathStr.contains("?")) "" else urlWithParams
                            )
                        }
                    }
                }
            }
            i("MXUrdParser: urlPatternToPath() resultPathStr = $resultPathStr")
            return resultPathStr
        }
    }

    /**
     * 反向 url 解析
     * 通过传入用户或页面的 urlPattern 得到相应的 MXUrdPath，主要用于页面参数还原
     */
    fun urlPatternToUrdPathParams(urlPattern: String?): MXUrdPath? {
        // Matches exactly as urlPatternToPath does, but returns the chosen MXUrdPath instance from
        // schemes with _action set. It returns null for empty input or when nothing matches.
        synchronized(this) {
            i("MXUrdParser: urlPatternToPath() urlPattern = $urlPattern")
            if (urlPattern.isNullOrEmpty()) {
                return null
            }

            val urlPathWithoutParams = if (urlPattern.contains("?")) {
                urlPattern.split("?")[0]
            } else {
                urlPattern
            }

            //这一步匹配
            val hitUrdPaths = ArrayList<MXUrdPath>()
            try {
                for (scheme in schemes) {
                    if (scheme.data == null) continue
                    for (action in scheme.data!!) {
                        if (action.paths == null) continue
                        for (path in action.paths!!) {
                            if (path._isRelative()) {
                                //相对路径
                                if (path.urlPattern != null && path.urlPattern!!.contains(
                                        urlPathWithoutParams
                                    )
                                ) {
                                    //相对路径匹配上，待定
                                    path._action = action.action
                                    hitUrdPaths.add(path)
                                    continue
                                }
                            } else {
                                //绝对路径严格匹配
                                if (TextUtils.equals(path.urlPattern, urlPathWithoutParams)) {
                                    path._action = action.action
                                    hitUrdPaths.clear()
                                    hitUrdPaths.add(path)
                                    throw Throwable("抛异常使得多重循环中断！")
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
            }
            i("MXUrdParser: urlPatternToPath() hitUrdPaths size = ${hitUrdPaths.size}")
            if (hitUrdPaths.size > 1) {
                //按照 urlPattern 长度排序
                hitUrdPaths.sort()
            }
            return if (hitUrdPaths.size > 0) {
                hitUrdPaths[0]
            } else null
        }
    }

    /**
     * Replaces schemes with the given entries and ignores null. Serialization runs later on an IO
     * thread from schemesTemp rather than from schemes, and saveToLocalFile then schedules the
     * write as a second IO task.
     */
    @Synchronized
    fun refreshUrdJson(schemesTemp: ArrayList<MXUrdScheme>?) {
        if (schemesTemp != null) {
            schemes.clear()
            schemes.addAll(schemesTemp)
            i("MXUrdParser: urd schemes refresh success, size = ${schemes.size}")
            Schedulers.io().scheduleDirect {
                val jsonStr = toJSONString(schemesTemp)
                saveToLocalFile(jsonStr)
            }
        }
    }
}
