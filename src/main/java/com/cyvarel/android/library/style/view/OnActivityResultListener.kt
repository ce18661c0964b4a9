/*
 * Declares a single callback for request code, result code and optional result Intent.
 */
package com.cyvarel.android.library.style.view

import android.content.Intent

interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
