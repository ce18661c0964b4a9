/*
 * Contract for reading an object of a reflective type from a stream and writing an object back to
 * a stream.
 */
package club.daltelio.baselibrary.net.retrofit.cache.converter

import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type

interface IConverter {
    /**
     * 根据InputStream获取一个Java对象
     */
    fun <T> read(source: InputStream, type: Type): T?

    /**
     * 将一个Java对象写入到OutputStream
     */
    fun <T> write(sink: OutputStream, source: T): Boolean
}
