/*
 * Adds a toJsonString conversion to any nullable value that delegates to JSON.toJSONString.
 */
package com.yy.android.library.kit.util.kotlinext

import com.yy.android.library.kit.util.JSON

fun Any?.toJsonString(): String = JSON.toJSONString(this)
