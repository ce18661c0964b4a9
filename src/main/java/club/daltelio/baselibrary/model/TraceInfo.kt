/*
 * A Parcelable page record. Only the four constructor values travel in the parcel, pageRefererId
 * is recomputed from the tracker's appId on every read, and the annotated fields below live only
 * in this object.
 */
package club.daltelio.baselibrary.model

import android.os.Parcelable
import com.yy.android.yytracker.YYTracker
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * Where a page was opened from (refererPageId, refererUrl) and what it is (pageId, url). Passed to
 * the next page as the "page_trace_info" extra; the click and back fields are filled by the
 * tracker while the page is shown and stay with this instance.
 */
@Parcelize
class TraceInfo(
    val refererPageId: Int,
    var pageId: Int,
    val refererUrl: String?,
    val url: String?
) : Parcelable {

    /**
     * The referer page's mid, e.g. "8.35"; clicks whose mid starts with it opened this page.
     */
    val pageRefererId: String
        get() = "${YYTracker.instance.appId}.$refererPageId"

    /**
     * Fields marked IgnoredOnParcel are not written, so a copy read back from an intent starts at
     * the defaults: null strings, index 1, showTime 0 and isNewPage true.
     */
    @IgnoredOnParcel
    var fromMid: String? = null
    @IgnoredOnParcel
    var fromPvid: String? = null
    @IgnoredOnParcel
    var fromAm: String? = null
    @IgnoredOnParcel
    var backUrl: String? = null
    @IgnoredOnParcel
    var backFr: String? = null
    @IgnoredOnParcel
    var index: Int = 1
    @IgnoredOnParcel
    var showTime: Long = 0
    @IgnoredOnParcel
    var isNewPage: Boolean = true
}
