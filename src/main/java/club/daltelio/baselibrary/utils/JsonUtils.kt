/*
 * Thin wrappers over one shared Gson. The reified forms build the target Type from a TypeToken, so
 * generic targets such as List<Foo> keep their element type.
 */
package club.daltelio.baselibrary.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The app's shared Gson instance.
 */
val gson: Gson = Gson()

object JsonUtils {

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    inline fun <reified T> fromJson(json: String?): T = fromJson(json, object : TypeToken<T>() {}.type)

    /**
     * Null for null or malformed JSON instead of throwing.
     */
    inline fun <reified T> fromJsonOrNull(json: String?): T? = try {
        // Gson's parse and type-mismatch errors are runtime exceptions, so this catch covers them.
        fromJson<T>(json)
    } catch (e: Exception) {
        null
    }
}
