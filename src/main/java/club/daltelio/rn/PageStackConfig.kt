/*
 * Holds a page name, its open-instance limit and live activities.
 */
package club.daltelio.rn

import android.app.Activity

data class PageStackConfig(val name: String, val size: Int, val list: ArrayList<Activity>)
