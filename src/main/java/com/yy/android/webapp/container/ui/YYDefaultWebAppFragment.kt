/*
 * Supplies the concrete views for the web app container slots that YYWebAppFragment declares,
 * taking each one from the mxwa_fragment_mxhybrid layout through Kotlin synthetic view accessors.
 * The container gets a refresh layout, web view, error page and loading placeholder, but no
 * navigation bar.
 */
package com.yy.android.webapp.container.ui

import android.widget.ImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yy.android.webapp.R
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerErrorPage
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerNavBar
import com.yy.android.yywebview.webview.IYYWebView
import kotlinx.android.synthetic.main.mxwa_fragment_mxhybrid.*

/**
 * Describe: 默认的WebApp容器Fragment形式
 *
 */
open class YYDefaultWebAppFragment : YYWebAppFragment() {
    override val refreshLayout: SmartRefreshLayout?
        get() = mxHybridSRL
    override val webView: IYYWebView?
        get() = mxHybridWebview
    override val layoutResId: Int
        get() = R.layout.mxwa_fragment_mxhybrid
    override val errorPage: IYYWebAppContainerErrorPage?
        get() = mxHybridError
    override val placeholderImage: ImageView?
        get() = mxHybridLoadingBack
    // This container has no navigation bar, so it always returns null.
    override val navBar: IYYWebAppContainerNavBar?
        get() = null

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
