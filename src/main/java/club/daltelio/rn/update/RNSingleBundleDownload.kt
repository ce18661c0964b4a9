/*
 * Downloads one bundle file listed in a ConfigItem into the version directory, resuming from
 * whatever bytes are already on disk. The constructor builds a dedicated OkHttp client with the
 * given timeout and optional HTTP/2. download() then checks the target path, issues a ranged
 * request through IConfigJsonService, appends the body to the file, and retries the whole request
 * up to six times. Because the request is deferred, each retry recomputes the Range header from
 * the current file length. The result goes to the DownloadCallback after an MD5 check, and
 * failures are also reported through StatAddEventUtil.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint

import androidx.collection.ArrayMap

import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.CloseableUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.rn.update.service.IConfigJsonService

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.RandomAccessFile
import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol

import retrofit2.HttpException

class RNSingleBundleDownload(
    private val configItem: ConfigItem,
    private val configInfo: ConfigInfo,
    timeout:Long,
    isH2:Boolean,
    isInterceptHeader:Boolean,
    private val callback: RNUpdateManager.DownloadCallback
) {
    private var client: OkHttpClient
    @Volatile
    private var attemptCount = 0

    init {
        val dispatcher = Dispatcher()
        // Raises this client's dispatcher limits to 64 concurrent requests in total and per host.
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 64
        // HTTP/1.1 stays in both lists because OkHttp rejects a protocol list that offers HTTP/2
        // without it.
        val protocols:List<Protocol> =
            if(isH2) listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)
            else listOf(Protocol.HTTP_1_1)
        client = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(protocols))
            .connectTimeout(timeout,TimeUnit.SECONDS)
            .build()
    }

    private fun buildRangeHeaders(file: File): HashMap<String, String> {
        // 获取已下载文件的长度
        val headers = HashMap<String, String>()
        val downloadLength = file.length()
        // The range is open-ended from the current length: a 2048-byte partial file yields
        // bytes=2048-, and an empty file yields bytes=0-.
        val thisHeader = String.format("bytes=%d-", downloadLength)
        headers["Range"] = thisHeader
        return headers
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        // Canonical paths resolve .. segments and symlinks, and the trailing separator stops a
        // sibling such as prod2 from matching prod. A uri of ../x resolves outside the env folder
        // and fails this check.
        val dirPath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(dirPath)
    }

    private fun getBaseUrl(configInfo: ConfigInfo):String{
        return configInfo.baseURI
    }

    @SuppressLint("CheckResult")
    fun download(){

        val rootPathDir = RNBundleUtils.getVersionDir(configInfo).absolutePath

        // The uri from the config is used as a path relative to the version directory.
        val file = File(rootPathDir, configItem.uri);

        if (!isInsideDir(File(rootPathDir), file)) {
            callback.onError(configItem, false)
            return
        }

        if(!file.exists()){
            // An existing partial file is kept, so its length drives the resume offset.
            file.createNewFile()
        }
        // defer re-runs the Retrofit call on every subscription, so each retry sends a Range
        // header built from the file as it is then.
        val obserable = Observable.defer {
            BaseRetrofit.createRetrofit(client, getBaseUrl(configInfo))
                .create(IConfigJsonService::class.java)
                .downloadBundle(configItem.uri, buildRangeHeaders(file))
        }

        // An error thrown here or by the request resubscribes up to six more times through
        // retry(6) before it reaches the error handler.
        obserable.flatMap{responseBody ->
            attemptCount++
            // Append the response after the bytes already on disk
            val inputStream = responseBody.byteStream()
            val outputStream = RandomAccessFile(file.absoluteFile, "rwd")
            // Seeking to the current end makes each attempt append; rwd mode writes content
            // synchronously to the device on each write.
            outputStream.seek(file.length())
            val buff = ByteArray(1024 * 8)
            var len: Int;
            while (inputStream.read(buff).also { len = it } != -1) {
                outputStream.write(buff,0,len)
            }
            CloseableUtils.closeQuietly(inputStream)
            CloseableUtils.closeQuietly(outputStream)
            Observable.just(file)
        }
            .retry(6)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // A completed file with the wrong MD5 is deleted, so the next download starts
                    // from zero instead of resuming corrupt data.
                    if (!RNBundleUtils.isFileMd5Valid(file, configItem.md5)) {
                        file.delete()
                        StatAddEventUtil.reportRnState(
                            "md5CheckFail",
                            configItem.name,
                            configInfo.version,
                            null,
                            RNBundleManager.currentRnVersion
                        )
                        callback.onError(configItem, false)
                    }else{
                        callback.onBundleComplete(configItem)
                    }
                },
                {throwable ->
                    if (throwable is HttpException) {
                        val error: HttpException = throwable
                        // 416 means the requested range cannot be satisfied, for example when the
                        // file is already at or past the server's length. Deleting the file lets a
                        // later attempt restart from byte zero.
                        if (416 == error.code()) {
                            file.delete();
                        }
                        val stateMap = ArrayMap<String, Any>()
                        stateMap["httpCode"] = error.code()
                        StatAddEventUtil.reportRnState(
                            "httpRequestFail",
                            configItem.name,
                            configInfo.version,
                            stateMap,
                            RNBundleManager.currentRnVersion
                        )
                    }

                    // Reported for every failure, after the HTTP-specific event when there is one.
                    StatAddEventUtil.reportRnState(
                        "singleDownloadFail",
                        configItem.name,
                        configInfo.version,
                        null,
                        RNBundleManager.currentRnVersion
                    )

                    callback.onError(configItem, false)
                }
            )

    }

    companion object {
        init {
            PreferenceStorageUtils.getInstance().rnNativeEnvironment
        }
    }


}
