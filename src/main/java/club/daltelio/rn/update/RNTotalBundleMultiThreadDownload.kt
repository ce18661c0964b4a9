/*
 * Downloads a total bundle as parallel byte-range chunks, joins them, checks the md5 and unzips
 * the result into the version directory. download splits the bundle size into chunkNum+1 ranges
 * and subscribes to one downloadChunk Observable per range on the io scheduler. Each chunk resumes
 * from whatever its temp file already holds, through requestChunk's Range header and writeChunk's
 * append. Every success or final error counts down a shared latch, and the subscriber that brings
 * it to zero either calls mergeChunks, which then calls unzipBundle, or reports failure. The
 * shared failed flag carries chunk errors to that last subscriber.
 */
package club.daltelio.rn.update

import android.annotation.SuppressLint
import android.util.ArrayMap
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.CloseableUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.TotalConfigItem
import club.daltelio.rn.update.service.IConfigJsonService
import club.daltelio.utils.FileUtil
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * chunkSize is in bytes and sets both the range boundaries and the chunk file names.
 * timeoutSeconds is applied to connect, read and write alike.
 */
class RNTotalBundleMultiThreadDownload(
    // 当前需要下载的配置信息
    private val configInfo: ConfigInfo,
    private val chunkSize: Int,
    // 下载超时时间
    timeoutSeconds: Long,
    // 是否使用http2
    useHttp2: Boolean,
    keepFailFile: Boolean,
    callback: RNUpdateManager.TotalBundleDownloadCallback
) {
    private val callback: RNUpdateManager.TotalBundleDownloadCallback
    /**
     * Set by any chunk's error handler and read only by the subscriber that finishes the latch.
     * Nothing resets it, so a failure stays recorded for the life of the instance.
     */
    private var failed = false
    /**
     * One client is shared by every chunk request that requestChunk builds.
     */
    private var httpClient: OkHttpClient
    private var totalConfigItem: TotalConfigItem

    init {
        // Throws at construction if the config has no total bundle.
        totalConfigItem = configInfo.totalBundle!!
        this.callback = callback
        val dispatcher = Dispatcher()
        // OkHttp's defaults are 64 requests in total and 5 per host. Raising the per-host limit
        // lets up to 64 chunk requests to the single base URL run at once, and the rest queue.
        dispatcher.maxRequests = 64
        dispatcher.maxRequestsPerHost = 64
        val protocolList: List<Protocol> = if (useHttp2) {
            // OkHttp requires HTTP_1_1 in this list. Adding HTTP_2 lets the connection use h2 when
            // the server negotiates it.
            listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)
        } else {
            listOf(Protocol.HTTP_1_1)
        }
        httpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(protocolList))
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
    }

    private fun getBaseUrl(configInfo: ConfigInfo): String {
        return configInfo.baseURI
    }

    /**
     * Incremented by writeChunk each time a response body arrives, before its bytes are written.
     */
    @Volatile
    private var completedChunks = 0


    /**
     * 合并分片
     */
    private fun mergeChunks(totalConfigItem: TotalConfigItem, configInfo: ConfigInfo, chunkNum: Int) {
        // The merged file is <version dir>/<uri>, next to the temp directory that holds the chunk
        // files.
        val mergeFile = resolveTotalBundleFile(configInfo, totalConfigItem)
        if (mergeFile.exists()) {
            mergeFile.delete()
        }
        mergeFile.createNewFile()
        val outputStream = FileOutputStream(mergeFile)
        var inputStream: InputStream? = null
        try {
            // The inclusive range matches download's chunkNum+1 chunks. Copying by index rebuilds
            // the original byte order, e.g. files .0, .1 and .2 for a 2500-byte bundle with
            // chunkSize 1000.
            for (chunkIndex in 0..chunkNum) {
                val chunkFile = chunkFile(configInfo, totalConfigItem, chunkIndex)
                // 将所有分片文件读出来，然后写入到合并文件
                inputStream = FileInputStream(chunkFile)
                val buffer = ByteArray(8192)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    outputStream.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                outputStream.flush()
                // Each chunk stream is closed inside the loop; the finally block only catches the
                // one left open if a read throws.
                CloseableUtils.close(inputStream)
            }
            // 校验合并文件的 md5
            val mergeFileMd5 = mergeFile
            val needMd5 = totalConfigItem.md5
            // The md5 is checked over the whole merged zip, not per chunk.
            if (RNBundleUtils.isFileMd5Valid(mergeFileMd5, needMd5)) {
                // 合并文件的 md5 相等，则进行解压操作
                unzipBundle(mergeFileMd5)
            } else {
                // 合并文件的 md5 不相等，则返回下载失败，直接删除合并文件
                mergeFileMd5.delete()
                StatAddEventUtil.reportRnState(
                    "totalMergeMd5Fail",
                    "total",
                    configInfo.version,
                    null, RNBundleManager.currentRnVersion
                )
                // A mismatch is reported with false, the same as every other failure after
                // download has started.
                callback.onFailure(false)
            }
        } catch (e: Throwable) {
            logException(e)
            // 直接删除合并文件
            mergeFile.delete()
            StatAddEventUtil.reportRnState(
                "totalMergeFailException",
                "total",
                configInfo.version,
                null, RNBundleManager.currentRnVersion
            )
            // Any I/O error while copying, or while checking the md5, lands here and removes the
            // partial merge.
            callback.onFailure(false)
        } finally {
            CloseableUtils.close(outputStream)
            CloseableUtils.close(inputStream)
        }
    }

    private fun resolveTotalBundleFile(info: ConfigInfo, item: TotalConfigItem): File {
        val bundleDir = RNBundleUtils.getVersionDir(info)
        return File(bundleDir.absolutePath, item.uri)
    }

    /**
     * 对分包文件进行解压操作
     * @param totalBundle totalBundle
     */
    private fun unzipBundle(totalBundle: File) {
        val bundleDir = RNBundleUtils.getVersionDir(configInfo)
        var fis: FileInputStream? = null
        var zis: ZipInputStream? = null
        try {
            fis = FileInputStream(totalBundle)
            zis = ZipInputStream(fis)
            var zipEntry = zis.nextEntry
            var len: Int
            while (zipEntry != null) {
                val zipEntryName = zipEntry.name
                if (!zipEntry.isDirectory) {
                    // The path is built by plain concatenation, so an entry name containing ".."
                    // can resolve outside the directory, which the canonical check below catches.
                    val file = File(bundleDir.absolutePath + File.separator + zipEntryName)
                    // 防止压缩包内的条目写到 bundle 目录之外
                    if (!file.canonicalPath.startsWith(bundleDir.canonicalPath + File.separator)) {
                        // Thrown into the catch below, so a bad entry is reported as an unzip
                        // failure.
                        throw SecurityException("Illegal zip entry: $zipEntryName")
                    }
                    FileUtil.createFileIfAbsent(file)
                    val os = FileOutputStream(file)
                    val buffer = ByteArray(8192)
                    len = zis.read(buffer)
                    while (len != -1) {
                        os.write(buffer, 0, len)
                        os.flush()
                        len = zis.read(buffer)
                    }
                    CloseableUtils.close(os)
                }
                zipEntry = zis.nextEntry
            }
            // Success is signalled only after every entry has been written.
            callback.onSuccess()
        } catch (e: Throwable) {
            StatAddEventUtil.reportRnState(
                "totalUnZipException",
                "total",
                configInfo.version,
                null, RNBundleManager.currentRnVersion
            )
            callback.onFailure(false)
        } finally {
            CloseableUtils.close(fis)
            CloseableUtils.close(zis)
        }
    }

    /**
     * The file name carries chunkSize, so chunk files written with a different chunk size are
     * never picked up for resuming.
     */
    private fun chunkFile(configInfo: ConfigInfo, totalConfigItem: TotalConfigItem, index: Int): File {
        val bundleDir = RNBundleUtils.getVersionDir(configInfo)
        return File(bundleDir.absolutePath + "/temp", totalConfigItem.uri + "." + chunkSize + "." + index)
    }

    /**
     * 分片下载
     */
    @SuppressLint("CheckResult")
    fun download() {
        val md5TotalSize = totalConfigItem.size
        // The only path that reports failure with true, and it does so before any file is touched.
        if (md5TotalSize <= 0) {
            callback.onFailure(true)
            return
        }
        // Integer division, e.g. a size of 2500 with chunkSize 1000 gives 2, that is three chunks:
        // 0-999, 1000-1999 and 2000-2499.
        val chunkNum = md5TotalSize / chunkSize
        // 创建一个 CountDownLatch 统计分片下载完成数
        val countDownLatch = CountDownLatch(chunkNum + 1)
        for (chunkIndex in 0..chunkNum) {
            downloadChunk(
                index = chunkIndex,
                lastIndex = chunkNum,
                size = md5TotalSize,
                configItem = totalConfigItem,
                configInfo = configInfo
            )
                .subscribe(
                    { finalFile ->
                        // 执行成功计数
                        val remaining = synchronized(countDownLatch) { countDownLatch.countDown(); countDownLatch.count }
                        if (remaining == 0L) {
                            // 最后一次合并下载的文件块
                            if (!failed) {
                                mergeChunks(totalConfigItem, configInfo, chunkNum)
                            } else {
                                // 分片下载失败
                                StatAddEventUtil.reportRnState(
                                    "totalDownloadFail",
                                    "total",
                                    configInfo.version,
                                    null, RNBundleManager.currentRnVersion
                                )
                                callback.onFailure(false)
                            }
                        }
                    }
                ) { throwable: Throwable ->
                    if (throwable is HttpException) {
                        val map = ArrayMap<String, Any>()
                        //网络错误
                        map["httpCode"] = throwable.code()
                        StatAddEventUtil.reportRnState(
                            "totalHttpRequestFail",
                            "total",
                            configInfo.version,
                            map, RNBundleManager.currentRnVersion
                        )
                    }
                    //无论是网络错误还是文件错误，都置为失败
                    failed = true
                    // 执行失败也要计数
                    val remaining = synchronized(countDownLatch) { countDownLatch.countDown(); countDownLatch.count }
                    // If the last chunk to finish is one that failed, the failure is reported here
                    // instead of in the success handler.
                    if (remaining == 0L) {
                        StatAddEventUtil.reportRnState(
                            "totalDownloadException",
                            "total",
                            configInfo.version,
                            null, RNBundleManager.currentRnVersion
                        )
                        callback.onFailure(false)
                    }
                }
        }
    }

    /**
     * Returns a cold Observable that emits the chunk file once it holds bytes startByte..endByte,
     * or the file itself at once if it is already complete.
     */
    @SuppressLint("CheckResult")
    private fun downloadChunk(index: Int, lastIndex: Int, size: Int, configItem: TotalConfigItem, configInfo: ConfigInfo): Observable<File> {
        // 当前分片文件
        val downloadedFile = chunkFile(configInfo, configItem, index)
        if (!downloadedFile.parentFile.exists()) {
            downloadedFile.parentFile.mkdirs()
        }
        if (!downloadedFile.exists()) {
            downloadedFile.createNewFile()
        }
        // Resume check, e.g. chunk 1 of chunkSize 1000 needs 1000 bytes; 1000 present skips the
        // request, 300 present resumes, and more than 1000 starts over.
        val currentLength = downloadedFile.length().toInt()
        val startByte = chunkSize * index
        // When size is an exact multiple of chunkSize, the last index gets needLength 0 and
        // returns at once with its empty file.
        val endByte = if (index < lastIndex) chunkSize * (index + 1) - 1 else size - 1
        val needLength = endByte - startByte + 1
        if (currentLength == needLength) {
            return Observable.just(downloadedFile)
        } else if (currentLength > needLength) {
            // 重新下载
            downloadedFile.delete()
            downloadedFile.createNewFile()
        }
        // retry(6) resubscribes from just(index) up to six more times, and each new requestChunk
        // recomputes the Range from the file's grown length, so bytes already written are kept.
        return Observable.just(index)
            .flatMap { requestChunk(startByte, downloadedFile, endByte, this, configInfo, configItem, it) }
            .flatMap { writeChunk(this, downloadedFile, it) }
            .retry(6)
            .subscribeOn(Schedulers.io())
    }

    companion object {
        init {
            // Reads this property once, when the companion is first loaded; the value is not kept.
            PreferenceStorageUtils.getInstance().rnNativeEnvironment
        }

        private fun requestChunk(
            pos: Int,
            downloadedFile: File,
            endByte: Int,
            download: RNTotalBundleMultiThreadDownload,
            configInfo: ConfigInfo,
            configItem: TotalConfigItem,
            index: Int
        ): ObservableSource<ResponseBody> {
            val headers: MutableMap<String, String> = HashMap()
            // The start skips bytes already on disk, e.g. pos 1000 with 300 bytes written and
            // endByte 1999 gives "bytes=1300-1999".
            val range = String.format("bytes=%d-%d", pos + downloadedFile.length(), endByte)
            headers["Range"] = range
            // A new Retrofit instance is built per request but always on the shared httpClient.
            return BaseRetrofit.createRetrofit(
                download.httpClient,
                download.getBaseUrl(configInfo)
            )
                .create(IConfigJsonService::class.java)
                .downloadBundle(configItem.uri, headers)
        }

        private fun writeChunk(
            download: RNTotalBundleMultiThreadDownload,
            downloadedFile: File,
            value: ResponseBody
        ): ObservableSource<File> {
            // 已下载的分片数加 1
            download.completedChunks++
            val inputStream: InputStream = value.byteStream()
            // Mode "rwd" writes each change to the file's content synchronously to storage before
            // write returns.
            val output = RandomAccessFile(downloadedFile.absoluteFile, "rwd")
            try {
                // 定位，从上次下载的地方开始下载
                output.seek(downloadedFile.length())
                val buffer = ByteArray(8192)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    output.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
            } finally {
                CloseableUtils.close(output)
            }
            // The body stream is closed only after the loop completes; if the write throws, it is
            // left to the caller.
            CloseableUtils.close(inputStream)
            return Observable.just(downloadedFile)
        }
    }
}
