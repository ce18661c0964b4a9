/*
 * Navigation bar contract: optional back button and title views, visibility toggles, and a bar
 * colour setter.
 */
package com.yy.android.webapp.container.ui.components

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt

interface IYYWebAppContainerNavBar {

    val backButton: ImageView?

    val titleView: TextView?

    fun show()

    fun hide()

    fun setBarColor(@ColorInt color: Int)
}
