/*
 * Immutable pair of an activity result code and its optional returned Intent.
 */
package club.daltelio.baselibrary.rx.activityresult

import android.content.Intent

data class ActivityResultInfo(val resultCode: Int, val data: Intent?)
