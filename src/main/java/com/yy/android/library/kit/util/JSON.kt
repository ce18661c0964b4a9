package com.yy.android.library.kit.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON (de)serialisation over one shared Gson; objects parsed without a class come back as Gson's
 * LinkedTreeMap/ArrayList.
 */
object JSON {
    private val gson = Gson()

    @JvmStatic
    fun toJSONString(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * Null or empty text gives null.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    @JvmStatic
    fun <T> parseArray(json: String?, clazz: Class<T>): List<T>? =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
}
