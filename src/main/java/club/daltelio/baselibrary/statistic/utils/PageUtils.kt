package club.daltelio.baselibrary.statistic.utils

import android.content.Context
import android.text.TextUtils
import club.daltelio.baselibrary.statistic.StatManager
import club.daltelio.baselibrary.statistic.constants.StatEventType
import java.util.Hashtable

/**
 * Page utils
 *
 */
object PageUtils {
    /**
     * Get page name of page id
     *
     * @param pageId 页面id
     * @return String 页面名称
     */
    fun pageNameOf(pageId: Int): String {
        var name = ""
        // Only ids 1 and 35 have names. Any other id, including 0 or negative ones, gives an empty
        // string.
        val localPageMap = mapOf(1 to "home", 35 to "splash")
        name = localPageMap?.get(pageId) ?: ""
        return name
    }


    /**
     * Report page stay
     *
     * @param context 上下文
     * @param pageName 页面名称
     * @param startTime 开始时间
     * @return Unit
     */
    fun reportPageStay(context: Context, pageName: String?, startTime: Long) {
        // Skipped when the name is null or empty, or when there is no positive start time, so dur
        // is only measured from a real start.
        if (!TextUtils.isEmpty(pageName) && startTime > 0) {
            val data = Hashtable<String, Any>()
            data["et"] = StatEventType.time
            data["o"] = pageName!!
            data["ot"] = "page"
            data["url"] = pageName!!
            // Milliseconds since the start. For example, a start 1500 ms ago gives dur 1500.
            data["dur"] = System.currentTimeMillis() - startTime
            StatManager.trackEvent(data, context)
        }
    }


    /**
     * Report page impression
     *
     * @param context 上下文
     * @param pageName 页面名称
     * @return Unit
     */
    fun reportPageImpression(context: Context, pageName: String?) {
        if (!TextUtils.isEmpty(pageName)) {
            val data = Hashtable<String, Any>()
            data["et"] = "impression"
            data["o"] = pageName!!
            data["ot"] = "page"
            data["url"] = pageName!!
            StatManager.trackEvent(data, context)
        }
    }
}
