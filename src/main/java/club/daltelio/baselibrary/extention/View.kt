/*
 * Stores a module id as a keyed tag and sets equal padding.
 */
package club.daltelio.baselibrary.extention

import android.view.View
import club.daltelio.baselibrary.R

fun View.setModuleId(idRes: Int) {
    setTag(R.id.module_id, idRes)
}

fun View.setPaddingAll(padding:Int) {
    this.setPadding(padding,padding,padding,padding)
}
