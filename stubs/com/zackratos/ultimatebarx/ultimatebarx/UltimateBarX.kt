// Stand-in for UltimateBarX (com.zackratos.ultimatebarx, not served): the status-bar styling the app calls.
package com.zackratos.ultimatebarx.ultimatebarx

import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity

/** What the status bar should look like. */
class BarConfig {
    internal var color = Color.BLACK

    /** A see-through bar over the page's own content. */
    fun transparent(): BarConfig {
        color = Color.TRANSPARENT
        return this
    }
}

/** Styles only the status bar: its colour, with the content drawn under it when transparent. */
fun FragmentActivity.statusBarOnly(block: BarConfig.() -> Unit) {
    val config = BarConfig().apply(block)
    window.statusBarColor = config.color
    if (config.color == Color.TRANSPARENT) {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
