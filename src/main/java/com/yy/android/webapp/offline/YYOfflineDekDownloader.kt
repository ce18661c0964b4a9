/*
 * Obtains .dek package files in two ways: by copying a bundled asset or by downloading over HTTP
 * with OkHttp. The asset path is built from the app name and the configured environment. Downloads
 * share one lazily created OkHttpClient. downloadFile is synchronized on the object, so client
 * creation and file writes from concurrent calls do not interleave. Both methods swallow
 * exceptions, and only downloadFile reports whether it succeeded.
 */
package com.yy.android.webapp.offline

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.yy.android.library.kit.util.ctx.Ctx
import com.yy.android.webapp.YYWebApp
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

internal object YYOfflineDekDownloader {
    /**
     * Created on the first download with a 5-second connect timeout and 8-second read and write
     * timeouts, then reused for later calls.
     */
    private var client: OkHttpClient? = null

    /**
     * Copies the asset to saveFolder/fileName. If the path cannot be built or the asset cannot be
     * opened, nothing is written. No result is returned, so callers must check for the file
     * themselves.
     */
    fun copyAssetDek(appName: String?, saveFolder: File, fileName: String) {
        var fis: InputStream? = null
        var fos: BufferedOutputStream? = null
        var bis: BufferedInputStream? = null
        try {
            val assetsDekPath: String = buildDekPath(appName) ?: throw IOException("Cannot gen dek in assets path")
            try {
                fis = Ctx.get().assets.open(assetsDekPath)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            if (fis != null) {
                bis = BufferedInputStream(fis)
                fos = BufferedOutputStream(FileOutputStream(File(saveFolder, fileName)))
                val buffer = ByteArray(1024)
                var len = -1
                while (bis.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        // Streams are closed after the try so they are released even after an exception, and each
        // close has its own catch so one failure does not skip the rest.
        try {
            bis?.close()
        } catch (ignore: Exception) {
        }
        try {
            fos?.close()
        } catch (ignore: Exception) {
        }
        try {
            fis?.close()
        } catch (ignore: Exception) {
        }
    }

    @Synchronized
    @WorkerThread
    fun downloadFile(url: String, saveFolder: File, fileName: String): Boolean {
        val buffer = ByteArray(4096)
        var bis: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            if (!saveFolder.exists()) {
                saveFolder.mkdirs()
            }
            val file = File(saveFolder, fileName)
            // Any previous copy is removed before the new bytes are written.
            if (file.exists()) {
                file.delete()
            }
            val request = Request.Builder()
                    .url(url)
                    .build()
            if (client == null) {
                client = OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .writeTimeout(8, TimeUnit.SECONDS)
                        .build()
            }
            val response = client!!.newCall(request).execute()
            // A null body throws at the !! check, is caught below, and makes the method return
            // false.
            bis = response.body()!!.byteStream()
            fos = FileOutputStream(file)
            var len = -1
            while (bis.read(buffer).also { len = it } != -1) {
                fos.write(buffer, 0, len)
            }
            // true is returned only after the whole body has been copied and flushed; the finally
            // block then closes both streams.
            fos.flush()
            return true
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        } finally {
            try {
                if (bis != null) {
                    bis.close()
                }
            } catch (ignore: Exception) {
            }
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (ignore: Exception) {
            }
        }
        return false
    }

    /**
     * Example: app shop with environment test gives WebappRoot_test/shop.dek, and with an empty
     * environment it gives WebappRoot/shop.dek. A null appName gives null, which copyAssetDek
     * turns into an IOException.
     */
    private fun buildDekPath(appName: String?): String? {
        if (appName != null) {
            val sb = StringBuilder("WebappRoot")
            if (!TextUtils.isEmpty(YYWebApp.config.environment)) {
                sb.append("_")
                        .append(YYWebApp.config.environment)
                        .append("/")
            } else {
                sb.append("/")
            }
            sb.append(appName).append(".dek")
            return sb.toString()
        }
        return null
    }
}
