/*
 * Contract a web app screen adds to the base web view container: its JS bridge, launch parameters,
 * optional UI parts, and setResultData, which the scheduler calls when pages above it are popped.
 */
package com.yy.android.webapp.container

import android.widget.ImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerErrorPage
import com.yy.android.webapp.container.ui.components.IYYWebAppContainerNavBar
import com.yy.android.webapp.jsbridge.YYJSBridge
import com.yy.android.yywebview.container.IYYWebViewContainer

interface IYYWebAppContainer : IYYWebViewContainer {

    val refreshLayout: SmartRefreshLayout? get() = null

    val jsBridge: YYJSBridge

    val launchParams: YYHybridLaunchParams?

    val navBar: IYYWebAppContainerNavBar?

    val errorPage: IYYWebAppContainerErrorPage?

    fun setResultData(resultData: Any?)

    val placeholderImage: ImageView?
}
