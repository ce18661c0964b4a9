/*
 * Pairs a selectable gender view with the code recorded when that view is chosen.
 */
package club.daltelio.ui.splash

import android.view.View

data class GenderItem(val view: View, val gender: String)
