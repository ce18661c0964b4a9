/*
 * Web view that records the names of the JS bridge handlers it registers, so release can
 * unregister exactly those. setJsInterface hands this view and a listener to
 * WebViewJavaScriptBridgeRegister. Handlers added through registerJsHandler are tracked, while
 * handlers passed straight to registerHandler are not and survive release.
 */
package club.daltelio.ui.web

import android.content.Context
import android.util.AttributeSet
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.baselibrary.widget.BaseWebView
import com.github.lzyzsd.jsbridge.BridgeHandler

/**
 * The app's bridge web view: setJsInterface registers the page-callable handlers of a
 * JsInterfaceListener (through WebViewJavaScriptBridgeRegister); release drops them again.
 */
open class FFWebView : BaseWebView {

    /** Set while a start page's history should be cleared (see FFWebViewClient.doUpdateVisitedHistory). */
    var isNeedClearHistory: Boolean = false

    /**
     * Duplicates are kept, so a name registered twice is unregistered twice.
     */
    private val handlerNames = ArrayList<String>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    /**
     * Only the base view's context is used.
     */
    constructor(baseView: IBaseView) : super(baseView.getContext())

    fun setJsInterface(listener: JsInterfaceListener) {
        WebViewJavaScriptBridgeRegister(this, listener)
    }

    fun registerJsHandler(name: String, handler: BridgeHandler) {
        handlerNames.add(name)
        registerHandler(name, handler)
    }

    fun release() {
        handlerNames.forEach { unregisterHandler(it) }
        handlerNames.clear()
    }
}
