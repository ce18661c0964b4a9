/*
 * Each call builds a new Cipher from the key, so no cipher state is shared between threads.
 * JvmOverloads gives Java callers forms with and without the key argument.
 */
package club.daltelio.baselibrary.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding) over Base64 text, as the device report and the push config are sent.
 * The key is the UTF-8 bytes of the given string, zero-padded or cut to 16 bytes.
 */
object AESEncryptUtil {
    private const val DEFAULT_KEY = "AES_KEY_PLACEHOLDER"

    private fun cipher(mode: Int, key: String): Cipher {
        // A 10-byte key gets six zero bytes appended and a 20-byte key loses its last four;
        // non-ASCII characters count by their UTF-8 bytes.
        val keyBytes = key.toByteArray(Charsets.UTF_8).copyOf(16)
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(keyBytes, "AES")) }
    }

    @JvmStatic
    @JvmOverloads
    fun encrypt(content: String?, key: String = DEFAULT_KEY): String {
        // A null content is encrypted as the empty string, which the padding turns into one
        // 16-byte block.
        val bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal((content ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    @JvmStatic
    @JvmOverloads
    fun decrypt(content: String, key: String = DEFAULT_KEY): String {
        // Invalid Base64, a different key or broken padding throws here; nothing in this method
        // catches it.
        val bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT))
        return String(bytes, Charsets.UTF_8)
    }
}
