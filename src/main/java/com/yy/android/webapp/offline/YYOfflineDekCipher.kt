/*
 * Prepares an offline web-app package by decrypting an AES-encrypted package file into a zip,
 * checking the zip and Manifest.json against MD5 digests carried in SIGN.json, and extracting the
 * zip into a folder. All three public methods live on the companion object and report failure by
 * returning false after printing the stack trace, never by throwing. verifyIntegrity expects the
 * zip, SIGN.json and Manifest.json to already sit in the id's prefixed directory. Each digest in
 * SIGN.json is RSA-decrypted with an embedded public key before it is compared with a locally
 * computed MD5.
 */
package com.yy.android.webapp.offline

import android.annotation.SuppressLint
import android.util.Base64
import androidx.annotation.WorkerThread
import com.yy.android.library.kit.util.MD5Utils
import com.yy.android.library.kit.util.TextHandleUtils
import com.yy.android.library.kit.util.ZipUtils
import com.yy.android.webapp.util.YYWAFileHelper
import com.yy.android.webapp.util.YYWALogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import org.json.JSONObject

internal class YYOfflineDekCipher {

    companion object {
        /**
         * Returns the UTF-8 text recovered from a Base64 RSA block, or null on any error such as
         * bad Base64, wrong length or bad padding.
         */
        private fun rsaDecrypt(base64EncryptedString: String): String? {
            try {
                val keyFactory = KeyFactory.getInstance("RSA")
                val publicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIZULk8urcRML/xyqfUOVUfq5U5tZS+nsk" +
                        "Zs0SMtEPxJhlefrv7aqbY2xExCFKNHDwe1h/nf5aTo/kSjmjRcyQXEXXYn0mgTYUAUWOCmdX5aNnR86H" +
                        "XoxkqI+78nh7tiPEx8KCpxJ37IK7tmMv+kMr2LVqi43lT1BJM0fJE8F2FQIDAQAB"
                val keyBytes = publicKeyStr.toByteArray()
                // The embedded string is Base64 of an X.509 public key, so decoding it gives the
                // DER bytes that X509EncodedKeySpec expects.
                val decoded = Base64.decode(keyBytes, Base64.DEFAULT)
                val key = keyFactory.generatePublic(X509EncodedKeySpec(decoded)) as RSAPublicKey
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cipher.init(Cipher.DECRYPT_MODE, key)
                // The PKCS#1 padding is stripped here, and the plain text is the digest string
                // that verifyIntegrity compares with the local MD5.
                val decryptedBytes = cipher.doFinal(Base64.decode(base64EncryptedString, Base64.DEFAULT))
                return String(decryptedBytes, StandardCharsets.UTF_8)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            return null
        }

        @SuppressLint("GetInstance")
        @WorkerThread
        fun decryptDekFile(dekFile: File, zipFile: File): Boolean {
            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                if (zipFile.exists()) {
                    zipFile.delete()
                }
                val buffer = ByteArray(4096)
                val cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS7Padding")
                val secretKey = javax.crypto.spec.SecretKeySpec("KEY_PLACEHOLDER_".toByteArray(StandardCharsets.UTF_8), "AES")
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey)
                fis = FileInputStream(dekFile)
                fos = FileOutputStream(zipFile)
                // The file is read in 4096-byte chunks, and update may hold back up to one block
                // because the last block could be padding, so the output trails the input until
                // doFinal.
                var read = fis.read(buffer)
                while (read != -1) {
                    fos.write(cipher.update(buffer, 0, read))
                    fos.flush()
                    read = fis.read(buffer)
                }
                // doFinal emits the held-back data and checks the PKCS7 padding, so a wrong key or
                // truncated input usually throws here and the method returns false.
                fos.write(cipher.doFinal())
                fos.flush()
                return zipFile.exists() && zipFile.length() > 0
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                try {
                    fis?.close()
                } catch (ignore: Exception) {
                }

                try {
                    fos?.close()
                } catch (ignore: Exception) {
                }
            }
            return false
        }

        @WorkerThread
        fun verifyIntegrity(id: String): Boolean {
            try {
                val appDir = YYWAFileHelper.getPrefixedDir(id)
                val zipFile = File(appDir, "$id.zip")
                val zipSignFile = File(appDir, "SIGN.json")
                val manifestFile = File(appDir, "Manifest.json")
                val jsonObject = JSONObject(TextHandleUtils.readFileToString(zipSignFile.path))
                val manifestMD5Provide: String? = rsaDecrypt(jsonObject.optString(manifestFile.name))
                YYWALogger.logInfo("manifestMD5Provide = $manifestMD5Provide")
                val manifestMD5Local: String? = MD5Utils.fileMd5(manifestFile.path)
                YYWALogger.logInfo("manifestMD5Local = $manifestMD5Local")
                val zipMD5Provide: String? = rsaDecrypt(jsonObject.optString(zipFile.name))
                YYWALogger.logInfo("zipMD5Provide = $zipMD5Provide")
                val zipMD5Local: String? = MD5Utils.fileMd5(zipFile.path)
                YYWALogger.logInfo("zipMD5Local = $zipMD5Local")
                // The !! checks turn any null digest, from a failed decryption or an unreadable
                // file, into an exception that the catch turns into false.
                return manifestMD5Provide!! == manifestMD5Local!! && zipMD5Provide!! == zipMD5Local!!
            }catch (ignore: Exception)
            {
                ignore.printStackTrace()
            }
            return false
        }

        @WorkerThread
        fun unzipTo(zipFile: File, destFolder: File): Boolean {
            try {
                if (!destFolder.exists()) {
                    destFolder.mkdirs()
                }
                ZipUtils.unzip(zipFile, destFolder)
                // Success is judged only by the folder existing and reporting a nonzero length,
                // not by checking the extracted entries.
                return destFolder.exists() && destFolder.length() > 0
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            return false
        }
    }
}
