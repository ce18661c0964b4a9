/*
 * Collects page and app start-up timing marks and reports them as performance events through
 * StatEventManager. PerformancePageData keeps the first timestamp of each native, network, WebView
 * and render mark. markRenderEnd triggers at most one report per instance, and the report drops
 * any start/end pair that is missing, non-positive or longer than eight minutes. StartUpData holds
 * a start time and reports it with the end time each time setEndTime is called.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.view.IYYTrackView
import com.yy.android.yytracker.YYTracker
import java.util.Hashtable

class PerformanceStatisticsUtils {

    // Intentionally does nothing.
    private fun record(s: String) {
    }

    class PerformancePageData(private val baseView: IYYTrackView) : PagePerformanceRecorder {

        /**
         * -1 means not yet marked, and each mark keeps only its first timestamp.
         */
        private var nativeStartTime = -1L
        private var nativeEndTime = -1L
        private var networkStartTime = -1L
        private var networkEndTime = -1L
        private var webviewStartTime = -1L
        private var webviewEndTime = -1L
        private var pageRenderStartTime = -1L
        private var pageRenderEndTime = -1L
        /**
         * 8 * 60 * 1000 = 480000 ms, and any span longer than this is dropped from the report.
         */
        private val maxDuration = 8 * 60 * 1000L
        /**
         * logged makes the report one-shot, and failed blocks it for good.
         */
        private var logged = false
        private var failed = false

        private fun reportPerformance() {
            if (logged || failed) return
            // A page id of 0 returns before logged is set, so a later markRenderEnd can still
            // report.
            if (baseView.pageId == 0) return
            logged = true
            val event: Hashtable<String, Any> = Hashtable()
            event["et"] = "performance"
            event["mid"] = "${YYTracker.instance.appId}.${baseView.pageId}"
            event["native_start_time"] = nativeStartTime
            event["native_end_time"] = nativeEndTime
            event["network_start_time"] = networkStartTime
            event["network_end_time"] = networkEndTime
            event["webview_start_time"] = webviewStartTime
            event["webview_end_time"] = webviewEndTime
            event["page_render_start_time"] = pageRenderStartTime
            event["page_render_end_time"] = pageRenderEndTime
            // A pair is kept only when both ends are set and the span is in (0, maxDuration]. For
            // example, start 1000 and end 1000 give a span of 0, so both keys are removed.
            if (nativeEndTime != -1L && nativeStartTime != -1L && (nativeEndTime - nativeStartTime) <= maxDuration && (nativeEndTime - nativeStartTime) > 0) {

            } else {
                event.remove("native_end_time")
                event.remove("native_start_time")
            }

            if (networkStartTime != -1L && networkEndTime != -1L && (networkEndTime - networkStartTime) <= maxDuration && (networkEndTime - networkStartTime) > 0) {

            } else {
                removeNetworkTimes(event)
            }

            if (webviewStartTime != -1L && webviewEndTime != -1L && (webviewEndTime - webviewStartTime) <= maxDuration && (webviewEndTime - webviewStartTime) > 0) {

            } else {
                removeWebviewTimes(event)
            }

            if (pageRenderStartTime != -1L && pageRenderEndTime != -1L && (pageRenderEndTime - pageRenderStartTime) <= maxDuration && (pageRenderEndTime - pageRenderStartTime) > 0) {

            } else {
                event.remove("page_render_end_time")
                event.remove("page_render_start_time")
            }
            if (YYTracker.instance.config().debug) {
                // Spans are printed from the raw fields, so an unset pair shows a value computed
                // from -1.
                YYTracker.instance.getLogger().log("Performance log ---> mid = ${event["mid"]} native = ${nativeEndTime - nativeStartTime}ms net = ${networkEndTime - networkStartTime}ms web = ${webviewEndTime - webviewStartTime}ms render = ${pageRenderEndTime - pageRenderStartTime}ms")
            }
            StatEventManager.addEvent(event, baseView)
        }

        private fun removeNetworkTimes(event: Hashtable<String, Any>) {
            event.remove("network_start_time")
            event.remove("network_end_time")
        }

        private fun removeWebviewTimes(event: Hashtable<String, Any>) {
            event.remove("webview_start_time")
            event.remove("webview_end_time")
        }


        override fun start() {
            markNativeStart()
        }

        override fun stop() {
            markNativeEnd()
        }

        /**
         * apply returns this instance, so callers can chain marks.
         */
        fun markNativeEnd() = apply {
            if (nativeEndTime == -1L) {
                nativeEndTime = System.currentTimeMillis()
            }
        }

        override fun markWebviewEnd() {
            if (webviewEndTime == -1L) {
                webviewEndTime = System.currentTimeMillis()
            }
        }

        fun markNativeStart() = apply {
            if (nativeStartTime == -1L) {
                nativeStartTime = System.currentTimeMillis()
            }
        }

        override fun markWebviewStart() {
            if (webviewStartTime == -1L) {
                webviewStartTime = System.currentTimeMillis()
            }
        }

        /**
         * One timestamp ends the network span and, if the render start is unset, also starts the
         * render span, so both share the same instant.
         */
        override fun markNetworkEnd() {
            val time = System.currentTimeMillis()
            if (networkEndTime == -1L) {
                networkEndTime = time
            }
            if (pageRenderStartTime == -1L) {
                pageRenderStartTime = time
            }
        }

        override fun markRenderEnd() {
            if (pageRenderEndTime == -1L) {
                pageRenderEndTime = System.currentTimeMillis()
            }
            // A report is attempted on every call, even when an earlier end time was kept;
            // reportPerformance itself stops repeats.
            reportPerformance()
        }

        override fun markNetworkStart() {
            if (networkStartTime == -1L) {
                networkStartTime = System.currentTimeMillis()
            }
        }

        /**
         * This only blocks a report that has not been sent yet.
         */
        override fun markFailed() {
            failed = true
        }

        override fun markRenderStart() {
            if (pageRenderStartTime == -1L) {
                pageRenderStartTime = System.currentTimeMillis()
            }
        }
    }

    class StartUpData {
        private var startTime = -1L
        private var endTime = -1L

        /**
         * Raw fields are sent without range checks, so an unset start or end goes out as -1.
         */
        private fun report() {
            val event: Hashtable<String, Any> = Hashtable()
            event["et"] = "performance"
            event["mid"] = YYTracker.instance.appId
            event["start_time"] = startTime
            event["end_time"] = endTime
            StatEventManager.addEvent(event)
        }


        /**
         * JvmOverloads gives Java callers a no-argument version that uses the current time.
         */
        @JvmOverloads
        fun setEndTime(endTime: Long = System.currentTimeMillis()) {
            // record is an empty private method called on a fresh instance, so this call has no
            // effect.
            PerformanceStatisticsUtils().record("setEndTime")
            this.endTime = endTime
            report()
        }

        @JvmOverloads
        fun setStartTime(startTime: Long = System.currentTimeMillis()) = apply {
            PerformanceStatisticsUtils().record("setStartTime")
            this.startTime = startTime

        }
    }
}
