/*
 * Keeps a stack of visited web page URLs paired with their TraceInfo, so the current page id and
 * trace context follow in-page navigation. pushPage records a top-level page and remembers its
 * trace as a fallback; pushSubPage derives a child trace from the top entry; popToUrl unwinds back
 * to a given URL.
 */
package club.daltelio.ui.web

import club.daltelio.baselibrary.model.TraceInfo
import club.daltelio.ui.web.model.WebPageTraceInfo

import java.util.Stack

class WebPageTraceInfoStackManager {

    private val pageStack = Stack<WebPageTraceInfo>()
    private var lastTraceInfo: TraceInfo? = null

    private fun peekCurrent(): WebPageTraceInfo? {
        return if (!pageStack.isEmpty()) pageStack.peek() else null
    }

    /**
     * Pops until the top URL equals rootUrl; if no entry matches, the stack ends empty. A null
     * rootUrl leaves the stack untouched.
     */
    fun popToUrl(rootUrl: String?) {
        rootUrl?.let {
            while (!pageStack.isEmpty() && rootUrl != pageStack.peek().url) {
                pageStack.pop()
            }
        }
    }

    fun getCurrentPageId(): Int {
        return peekCurrent()?.traceInfo?.pageId ?: 0
    }

    /**
     * Falls back to the last trace given to pushPage, even after the stack has been popped empty.
     */
    fun getCurrentTraceInfo(): TraceInfo? {
        return peekCurrent()?.traceInfo ?: lastTraceInfo
    }

    fun pushPage(url: String?, traceInfo: TraceInfo) {
        if (url != null) {
            lastTraceInfo = traceInfo
            pageStack.push(WebPageTraceInfo(url, traceInfo))
        }
    }

    fun pushSubPage(url: String?, elementId: Int) {
        if (url != null && elementId >= 0) {
            // With an empty stack the last pushPage trace is reused unchanged; if pushPage never
            // ran, nothing is pushed.
            var traceInfo: TraceInfo? = lastTraceInfo
            if (!pageStack.isEmpty()) {
                val parentInfo = pageStack.peek().traceInfo
                // Built from the parent's pageId, the element id, the parent's url (empty when
                // null) and the new url.
                traceInfo = TraceInfo(parentInfo.pageId, elementId, parentInfo.url ?: "", url)
            }

            traceInfo?.let {
                val webPageTraceInfo = WebPageTraceInfo(url, it)
                pageStack.push(webPageTraceInfo)
            }
        }
    }
}
