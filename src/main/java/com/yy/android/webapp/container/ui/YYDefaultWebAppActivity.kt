/*
 * Concrete web app activity that binds YYWebAppActivity's abstract views to ids in a single
 * layout. Each getter calls findViewById on every access, so it returns null before setContentView
 * runs or when the layout lacks that id.
 */
package com.yy.android.webapp.container.ui

import android.widget.ImageView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yy.android.webapp.R
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerErrorPage
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerNavBar
import com.yy.android.webapp.container.ui.components.YYWADefaultContainerErrorPage
import com.yy.android.webapp.container.ui.components.YYWADefaultContainerNavBar
import com.yy.android.yywebview.webview.IYYWebView
import com.yy.android.yywebview.webview.YYWebView

open class YYDefaultWebAppActivity : YYWebAppActivity() {
    override val layoutResId: Int
        get() = R.layout.mxwa_activity_mxhybrid

    /**
     * Left empty: this activity needs no setup beyond what the base class does.
     */
    override fun doAfterView() {

    }

    override val refreshLayout: SmartRefreshLayout?
        get() = findViewById(R.id.mxHybridSRL)

    /**
     * Looked up as the concrete YYWebView and exposed only through the IYYWebView interface.
     */
    override val webView: IYYWebView?
        get() = findViewById<YYWebView>(R.id.mxHybridWebview)

    override val navBar: IYYWebAppContainerNavBar?
        get() = findViewById<YYWADefaultContainerNavBar>(R.id.mxHybridNavBar)

    override val errorPage: IYYWebAppContainerErrorPage?
        get() = findViewById<YYWADefaultContainerErrorPage>(R.id.mxHybridError)

    override val placeholderImage: ImageView?
        get() = findViewById(R.id.mxHybridLoadingBack)

}
