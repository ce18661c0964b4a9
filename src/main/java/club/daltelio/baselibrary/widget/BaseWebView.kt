/*
 * Extends the JsBridge BridgeWebView with one helper that runs a JavaScript snippet in the loaded
 * page and picks the call to use by Android API level.
 */
package club.daltelio.baselibrary.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

open class BaseWebView : BridgeWebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    fun runJavascript(jsCode: String) {
        // From KitKat on, evaluateJavascript runs the code with no result callback; older versions
        // fall back to loading a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(jsCode, null)
        } else {
            this.loadUrl("javascript:$jsCode")
        }
    }


}
