/*
 * Holds the page view, the activity-window data and the popup that its gesture listener reads, and
 * reports popup events as statistic records.
 */
package club.daltelio.ui.main.popups

import android.widget.PopupWindow

import club.daltelio.baselibrary.statistic.StatEventManager
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.ui.main.model.ActivityWindow

import java.util.Hashtable

class ActivityWindowDialog {

    internal var view: IBaseView? = null
    internal var window: ActivityWindow? = null

    internal var popupWindow: PopupWindow? = null

    /**
     * Puts mid, et and the window's popId (null when window is null) into a map and passes it with
     * view to StatEventManager.
     */
    internal fun trackPopupEvent(mid: String?, et: String?, window: ActivityWindow?, view: IBaseView?) {
        val params = Hashtable<String, Any?>()
        params["mid"] = mid
        params["et"] = et

        params["info"] = window?.popId

        StatEventManager.addEvent(params, view)
    }

    companion object

}
