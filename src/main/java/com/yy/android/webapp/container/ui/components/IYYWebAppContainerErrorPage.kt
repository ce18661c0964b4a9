/*
 * Error page contract: an optional retry view, plus show and hide.
 */
package com.yy.android.webapp.container.ui.components

import android.view.View

interface IYYWebAppContainerErrorPage {

    val refreshButton: View?

    fun show()

    fun hide()
}
