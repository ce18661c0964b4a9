/*
 * Converts cache values to and from JSON with one shared Gson instance. Both read and write close
 * the stream they are handed, whether or not they succeed. On failure they report through the
 * external proxy, if one is configured, and return null or false instead of throwing.
 */
package club.daltelio.baselibrary.net.retrofit.cache.converter

import club.daltelio.baselibrary.net.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.android.lib.net.YYNet
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.lang.reflect.Type

internal object GsonConverter : IConverter {
    val gson = Gson()

    override fun <T> read(source: InputStream, type: Type): T? {
        try {
            val adapter = gson.getAdapter(TypeToken.get(type))
            // The cast is unchecked, so a JSON shape that does not match T fails in the caller,
            // not here.
            return adapter.read(gson.newJsonReader(InputStreamReader(source))) as T
        } catch (e : Exception) {
            YYNet.instance.getConfig().getExtProxy()?.report("gson_read",e.message)
            e.printStackTrace()
        }finally {
            // The source is always closed here, so callers must not reuse it afterwards.
            NetworkUtils.closeQuietly(source)
        }
        return null
    }

    override fun <T> write(sink: OutputStream, source: T): Boolean {
        var bs: ByteArray? = null
        try {
            bs = gson.toJson(source).toByteArray(Charsets.UTF_8)
            sink.write(bs, 0, bs.size)
            sink.flush()
        } catch (e: Exception) {
            YYNet.instance.getConfig().getExtProxy()?.report("gson_write",e.message)
            e.printStackTrace()
            return false
        } finally {
            // The sink is closed even on success, so any later close by the caller must tolerate a
            // second close.
            NetworkUtils.closeQuietly(sink)
        }
        return true
    }
}
