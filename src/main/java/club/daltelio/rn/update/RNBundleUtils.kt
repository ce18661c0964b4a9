/*
 * Builds on-disk locations for React Native bundles under the app's private data directory, picks
 * the config endpoint host from the stored native environment setting, and keeps a few
 * preferences. Paths nest as root, then app version, then environment, so getConfigFilePath,
 * getBundlePath and getVersionDir point at the same folder when env is non-empty. copyAssetToFile
 * seeds a target file from packaged assets, and isFileMd5Valid checks downloaded files. The gray
 * scale value is a stored number from 1 to 100, drawn at random when missing.
 */
package club.daltelio.rn.update

import android.text.TextUtils

import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.CloseableUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.rn.update.model.ConfigItem
import club.daltelio.utils.FileUtil
import club.daltelio.utils.MDFive

import com.blankj.utilcode.util.Utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class RNBundleUtils {

    companion object {

        /**
         * The bundle file name embeds the MD5: appVersion 5.0, env prod, name index and MD5 abc
         * give <root>5.0/prod/index.abc.jsbundle. The env segment is inserted even when it is
         * empty, unlike getVersionDir.
         */
        fun getBundlePath(configInfo: ConfigInfo, configItem: ConfigItem): String {
            val baseBundleFileMd5 = configItem.bundleMD5
            return rootDir + configInfo.appVersion + File.separator +
                    configInfo.env + File.separator +
                    configItem.name + "." + baseBundleFileMd5 + ".jsbundle"

        }

        val configUrl: String
            get() {
                val pref = PreferenceStorageUtils.getInstance()
                val isRnNativeEnv = pref.hasRnNativeEnvironment()
                val rnNativeEnv = pref.rnNativeEnvironment
                var host = "app"
                // The test host is chosen whenever a native environment is stored and its value is
                // anything other than Production; with nothing stored, the production host is
                // used.
                if (isRnNativeEnv && ("Staging" == rnNativeEnv || "Production" != rnNativeEnv)) {
                    host = "app-test"
                }
                return "https://$host.shop.example/gw/cf-mix-service/rn/version/withconfig"
            }

        val rootDir:String
            get() {
                return rootPath
            }

        /**
         * Computed once when the companion object loads, from the application package name, and
         * ends with a separator so callers can append directly.
         */
        private val rootPath: String=
            "/data/data/" + Utils.getApp().packageName + "/rn/"


        fun getConfigFilePath(configInfo: ConfigInfo): String {
            return rootDir + configInfo.appVersion + File.separator +
                    configInfo.env + File.separator +
                    "config.json"
        }

        @Throws(IOException::class)
        fun copyAssetToFile(assetPath: String, targetFile: File) {
            // The target file is created before the asset is opened, so it exists even when
            // opening fails and the method returns early.
            FileUtil.createFileIfAbsent(targetFile)
            val inputStream: InputStream
            try {
                inputStream = FFApplication.instance.assets.open(assetPath)
            } catch (ignore: Exception) {
                CloseableUtils.closeQuietly(null)
                return
            }
            val buffIn = BufferedInputStream(inputStream)
            val buffOut = BufferedOutputStream(FileOutputStream(targetFile))
            val buff = ByteArray(1024)
            var len: Int
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (buffIn.read(buff).also { len = it } != -1) {
                buffOut.write(buff, 0, len)
            }
            buffOut.flush()
            CloseableUtils.closeQuietly(inputStream)
            CloseableUtils.closeQuietly(buffIn)
            CloseableUtils.closeQuietly(buffOut)
        }

        fun getVersionDir(configInfo: ConfigInfo): File {
            val bundleDir: String
            // With an empty env the directory is just the app version folder, for example
            // <root>5.0 instead of <root>5.0/prod.
            if (TextUtils.isEmpty(configInfo.env)) {
                bundleDir = rootDir + configInfo.appVersion
            } else {
                bundleDir = rootDir + configInfo.appVersion + File.separator + configInfo.env
            }
            return File(bundleDir)
        }

        fun isAutoUpdateEnabled(): Boolean {
            // Auto update defaults to on when the key was never written.
            return PreferenceUtils.getInstance().getBoolean("rnAutoUpdateSwitch",true)
        }

        fun setAutoUpdateSwitch(isOpen:Boolean){
            PreferenceUtils.getInstance().setBooleanAsync("rnAutoUpdateSwitch", isOpen)
        }

        /**
         * Returns false for a missing file; otherwise the computed MD5 string must equal the
         * expected one exactly.
         */
        fun isFileMd5Valid(file: File, md5Str: String): Boolean {
            if (!file.exists()) {
                return false
            }
            val fileMd5 = MDFive.md5ForFile(file)
            if (fileMd5 != md5Str) {
                return false
            }
            return true
        }

        // Drops the stored value, so a new random gray scale is picked
        val grayScale: Int
            get() {
                // Every read of this property therefore returns a fresh value and overwrites the
                // stored one.
                PreferenceUtils.getInstance().remove2("prefGrayScale")
                return resetGrayScale()
            }

        fun resetGrayScale(): Int {
            var grayScale = PreferenceUtils.getInstance().getInt("prefGrayScale", -1)
            // Values of zero or below, including the -1 default for a missing key, count as unset.
            // Math.random() times 100 truncates to 0..99, so the new value is 1..100.
            if (grayScale <= 0) {
                grayScale = (Math.random() * 100).toInt() + 1
                PreferenceUtils.getInstance().setInt("prefGrayScale", grayScale)
            }
            return grayScale
        }
        /**
         * Stores the value as given, with no range check; a value of zero or below is replaced on
         * the next resetGrayScale call.
         */
        fun setGrayScale(grayScale:Int){
            PreferenceUtils.getInstance().setInt("prefGrayScale", grayScale)
        }
    }

}
