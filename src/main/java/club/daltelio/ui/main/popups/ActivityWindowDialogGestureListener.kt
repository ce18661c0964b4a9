package club.daltelio.ui.main.popups

import android.view.GestureDetector
import android.view.MotionEvent

class ActivityWindowDialogGestureListener : GestureDetector.SimpleOnGestureListener() {

    /**
     * Must be assigned before any tap arrives.
     */
    lateinit var dialog: ActivityWindowDialog

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        dialog.trackPopupEvent("1.1.13.3", "click", dialog.window, dialog.view)
        dialog.popupWindow?.dismiss()
        return super.onSingleTapUp(e)
    }
}
