/*
 * Keeps the older name as a deprecated subclass of UrdUriRequest, passing both arguments through.
 */
package com.normenia.android.mxcore.urd.common

import android.content.Context

@Deprecated(message = "变更为UrdUriRequest")
class DefaultUriRequest(context: Context, urlPattern: String) : UrdUriRequest(context,urlPattern)
