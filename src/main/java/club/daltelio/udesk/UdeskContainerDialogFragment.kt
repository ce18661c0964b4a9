/*
 * Shows a web page from the app's base URL in a dialog anchored to the bottom of the screen,
 * spanning the full width at a fixed height. initView creates the web view in code and wires a JS
 * interface built around the order-select listener. When that interface's initOnce runs, it hides
 * the progress bar. The close icon dismisses the dialog, and onDestroyView detaches and destroys
 * the web view.
 */
package club.daltelio.udesk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import club.daltelio.R
import club.daltelio.baselibrary.extention.dpToPx
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.view.BaseDialogFragment
import club.daltelio.ui.web.FFWebView
import club.daltelio.ui.web.JsInterfaceListener
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import kotlinx.android.synthetic.main.fragment_udesk_container.*

val udeskUrl: String = NetUtils.appUrl + "pages/udesk"

/**
 * Lint flags the constructor argument because the framework re-creates fragments through a
 * no-argument constructor; this one receives its listener directly. A copy the framework
 * re-creates (after a rotation or process death) has lost that listener, so it closes.
 */
@SuppressLint("ValidFragment")
class UdeskContainerDialogFragment(private var orderSelectListener: OnOrderSelectListener) : BaseDialogFragment() {
    /**
     * Passes an empty listener so the framework has the no-argument constructor it needs to
     * re-create the fragment.
     */
    constructor() : this(OnOrderSelectListener { })

    /**
     * Assigned in initView; onDestroyView calls destroy on it, so it relies on initView having run
     * first.
     */
    lateinit var webView: FFWebView

    override fun initView() {
        super.initView()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                // The height is a fixed 487 dp, converted to pixels for the window.
                params.height = dpToPx(487)
                window.attributes = params
            }
        }
        webView = FFWebView(context)
        // Index 0 draws the web view first, beneath the layout's own children such as the close
        // icon and progress bar.
        rootLayout.addView(webView, 0)
        dialog?.window?.setGravity(Gravity.BOTTOM)

        // Overriding initOnce keeps the base behavior and then hides the progress bar, so the
        // spinner stays up until the page's bridge initializes.
        webView.setJsInterface(object : JsInterfaceListener(orderSelectListener) {
            override fun initOnce() {
                super.initOnce()
                progressBar.visibility = View.GONE
            }
        })
        iv_close.setOnClickListener { onCloseClick(it) }
        webView.loadUrl(udeskUrl)
        webView.webViewClient = BridgeWebViewClient(webView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.UdeskContainer)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Detaches the web view from the hierarchy before destroying it.
        rootLayout.removeAllViews()
        webView.destroy()
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_udesk_container

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }
}
