/*
 * Single-method callback given an activity, its request and result codes and optional data,
 * returning a Boolean.
 */
package club.daltelio.baselibrary.view

import android.app.Activity
import android.content.Intent

fun interface ActivityResultListener {

  fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ): Boolean
}
