/*
 * Declares a one-method callback that receives a possibly null result.
 */
package com.yy.android.yywebview.util

interface YYWebViewValueCallback<Value> {
    fun onResult(value: Value?)
}
